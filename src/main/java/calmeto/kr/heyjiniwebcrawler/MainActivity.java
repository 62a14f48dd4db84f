/*
 * Hosts a two-page ViewPager whose pages are this activity's own OneFragment and TwoFragment
 * instances, and routes action-bar input to them. A submitted search goes to
 * oneFragment.searchData and refresh goes to oneFragment.refreshData. Clearing removes the stored
 * history through SharedPreferenceCustom and empties twoFragment's adapter, and settings lays a
 * PrefsFragment over the content. Because the pager returns the field instances, the menu handlers
 * always reach the same fragments the user sees.
 */
package calmeto.kr.heyjiniwebcrawler;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

/**
 * Page 0 lists the search results (OneFragment), page 1 the opened history (TwoFragment); the
 * action bar searches, refreshes, clears the history and shows the settings.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Created together with the activity, before onCreate, so the pager and the menu handlers
     * share these references.
     */
    OneFragment oneFragment = new OneFragment();
    TwoFragment twoFragment = new TwoFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored, so the two pages are always the fragments above.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the history page; getCount limits positions to 0
                // and 1.
                return position == 0 ? oneFragment : twoFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "검색 결과" : "본 기록";
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                oneFragment.searchData(query);
                // Returning false leaves the SearchView's default submit handling in place after
                // searchData starts.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                oneFragment.refreshData();
                return true;
            case R.id.action_clear:
                new SharedPreferenceCustom().completlyRemove(this);
                // The history adapter may still be null if TwoFragment has not set it up yet; in
                // that case only the stored history is removed.
                if (twoFragment.adapter != null) {
                    twoFragment.adapter.clearData();
                    // clearData alone does not redraw, so this call is what makes the history page
                    // show empty at once.
                    twoFragment.adapter.notifyDataSetChanged();
                }
                return true;
            case R.id.action_settings:
                // Uses the framework fragment manager, not the support one, and covers the whole
                // content area; addToBackStack lets Back remove the settings screen.
                getFragmentManager().beginTransaction().add(android.R.id.content, new PrefsFragment())
                        .addToBackStack(null).commit();
                return true;
        }
        // Other items, including the search item, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
