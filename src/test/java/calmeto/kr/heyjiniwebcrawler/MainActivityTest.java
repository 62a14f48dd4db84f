/*
 * Drives MainActivity through Robolectric against a local VideoSite server that is started fresh
 * for each test. Its address reaches the app through the site.url system property before the
 * activity is set up. After each user action the tests call await, which runs the main looper and
 * waits for pending AsyncTasks. They then read state straight from the fragments' adapters and
 * list views, the latest toast and dialog, started intents, stored preferences and the alarm
 * manager.
 */
package calmeto.kr.heyjiniwebcrawler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The result list, history and settings, each through MainActivity as Android starts it, against
 * stubs/VideoSite.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The toast text the app shows both for an empty result and for a page past the last one.
     */
    static final String NO_RESULTS = "결과가 없거나 마지막 입니다.";
    HttpServer site;
    String siteUrl;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        site = VideoSite.start(0);
        siteUrl = "http://127.0.0.1:" + site.getAddress().getPort();
        System.setProperty("site.url", siteUrl);
        // setup runs the activity through create, start, resume and visible, so the first page
        // fetch begins here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits for that first fetch, so every test starts with page one listed.
        await();
    }

    @After
    public void stop() {
        site.stop(0);
    }

    static void await() throws Exception {
        // Idling first lets work posted to the main thread, such as a click handler that starts a
        // task, run before the executor is drained.
        shadowOf(getMainLooper()).idle();
        CheckNewItemTest.awaitTasks();
    }

    static List<String> titles(ListViewAdapter adapter) {
        List<String> titles = new ArrayList<>();
        // Reads titles through getItem in adapter order, so assertions on this list also check the
        // row order.
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((ListViewItem) adapter.getItem(i)).getTitle());
        return titles;
    }

    void open(int row) {
        // Fires the result list's item-click handling for the row, with no row view and an id
        // equal to the position.
        activity.oneFragment.listview.performItemClick(null, row, row);
    }

    void comeBack() {
        // Walks the lifecycle as it goes when the user returns from the opened link, then runs
        // what that posts on the main thread.
        controller.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsFirstPageAfterProgressDialog() {
        // The fetch showed a progress dialog and dismissed it once the page was listed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListViewAdapter adapter = activity.oneFragment.adapter;
        // One page holds ten rows, which is VideoSite's PAGE_SIZE.
        assertEquals(10, adapter.getCount());
        ListViewItem first = (ListViewItem) adapter.getItem(0);
        assertEquals("에이틴 19화 마지막 이야기", first.getTitle());
        assertEquals("1시간 전 · 조회수 3,412회", first.getDesc());
        assertEquals(siteUrl + "/watch?v=v25", first.getLinkStr());
        assertEquals(siteUrl + "/vi/v25.png", first.getIconStr());
        // Rows past the fifth give the thumbnail in data-thumb only.
        assertEquals(siteUrl + "/vi/v14.png", ((ListViewItem) adapter.getItem(9)).getIconStr());
        ListView list = activity.oneFragment.listview;
        // Builds row 0 directly through the list's adapter to check what getView puts into the two
        // text views.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals(first.getDesc(), ((TextView) row.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void loadMoreAppendsNextPageThenToastsPastTheLast() throws Exception {
        View more = activity.oneFragment.footerView.findViewById(R.id.loadMore);
        // Load-more appends page two after the first ten rows, so index 10 is the first row of
        // page two.
        more.performClick();
        await();
        List<String> titles = titles(activity.oneFragment.adapter);
        assertEquals(20, titles.size());
        assertEquals("에이틴 19화 마지막 이야기", titles.get(0));
        assertEquals("에이틴 9화 수학여행", titles.get(10));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Page three lies past the last page: nothing is added, the count stays at twenty and the
        // no-results toast appears.
        more.performClick();
        await();
        assertEquals(20, activity.oneFragment.adapter.getCount());
        assertEquals(NO_RESULTS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshShowsFirstPageOnly() throws Exception {
        activity.oneFragment.footerView.findViewById(R.id.loadMore).performClick();
        await();
        // titles builds a new list, so these first ten titles are not touched by the refresh.
        List<String> firstPage = titles(activity.oneFragment.adapter).subList(0, 10);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        await();
        // Refresh replaces the twenty rows with page one alone instead of appending to them.
        assertEquals(firstPage, titles(activity.oneFragment.adapter));
    }

    @Test
    public void searchNarrowsTheListOrToasts() throws Exception {
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Submitting (true) goes through MainActivity's query listener to searchData.
        search.setQuery("3화", true);
        await();
        // The search replaces the listed rows rather than appending, leaving the single matching
        // title.
        assertEquals(Arrays.asList("에이틴 3화 친구의 비밀"), titles(activity.oneFragment.adapter));
        assertNull(ShadowToast.getTextOfLatestToast());

        search.setQuery("없는말", true);
        await();
        // A query with no match empties the list and shows the no-results toast.
        assertEquals(0, activity.oneFragment.adapter.getCount());
        assertEquals(NO_RESULTS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFetchListsNothingAndToasts() throws Exception {
        // With the server down the fetch fails, and the test expects the same empty list and toast
        // as a query with no match.
        site.stop(0);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        await();
        assertEquals(0, activity.oneFragment.adapter.getCount());
        assertEquals(NO_RESULTS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingStoresTheItemOnceAndViewsItsLink() throws Exception {
        open(0);
        // Opening the same row a second time adds no second stored history entry.
        open(0);
        assertEquals(1, new SharedPreferenceCustom().readListInSharedPrefrences(activity).length());
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The open started an ACTION_VIEW intent carrying the row's link.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(siteUrl + "/watch?v=v25", view.getDataString());
    }

    @Test
    public void historyShowsEachOpenedItemOnceOldestFirst() throws Exception {
        open(1);
        // Each open is followed by a return to the activity, as a user would come back from the
        // link.
        comeBack();
        open(0);
        comeBack();
        ListViewAdapter history = activity.twoFragment.adapter;
        // History lists oldest first: row 1 was opened before row 0.
        assertEquals(Arrays.asList("에이틴 18화 비밀이 밝혀지다", "에이틴 19화 마지막 이야기"), titles(history));

        // Drops the intents started by the two opens, so the next intent read comes from the
        // history click.
        shadowOf(activity).clearNextStartedActivities();
        activity.twoFragment.listview.performItemClick(null, 0, 0);
        // History row 0 is the first item opened, result row 1, whose link ends in v24.
        assertEquals(siteUrl + "/watch?v=v24", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearHistoryEmptiesStoreAndHistoryPage() throws Exception {
        open(0);
        open(1);
        // A single comeBack after both opens is enough for the history page to list both items.
        comeBack();
        assertEquals(2, activity.twoFragment.adapter.getCount());
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        // After clearing, reading the stored list gives null rather than an empty list.
        assertNull(new SharedPreferenceCustom().readListInSharedPrefrences(activity));
        // The history page empties at once, without coming back to the activity.
        assertEquals(0, activity.twoFragment.adapter.getCount());
    }

    @Test
    public void alarmSettingSetsAndCancelsThreeHourlyCheck() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(getMainLooper()).idle();
        // MainActivity added the settings fragment into android.R.id.content, so it is found
        // there.
        PrefsFragment prefs = (PrefsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) prefs.getView().findViewById(android.R.id.list);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long before = System.currentTimeMillis();

        // Clicking the first preference row turns the alarm on; the second click below turns it
        // off.
        list.performItemClick(null, 0, 0);
        List<ScheduledAlarm> alarms = shadowOf(alarm).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        // A three-hour repeat in milliseconds: 3*60*60*1000 = 10,800,000.
        assertEquals(3 * 60 * 60 * 1000, alarms.get(0).getIntervalMs());
        // The first trigger is no earlier than the moment of the click.
        assertTrue(alarms.get(0).getTriggerAtMs() >= before);
        PendingIntent operation = alarms.get(0).operation;
        // The alarm starts the CheckNewItem service directly instead of sending a broadcast.
        assertTrue(shadowOf(operation).isServiceIntent());
        assertEquals(CheckNewItem.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());
        assertEquals("설정 되었습니다..", ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 0, 0);
        // Turning the setting off cancels that alarm, leaving none scheduled.
        assertEquals(0, shadowOf(alarm).getScheduledAlarms().size());
        assertEquals("해제 되었습니다..", ShadowToast.getTextOfLatestToast());
    }
}
