/*
 * Starts the CheckNewItem service under Robolectric against a local VideoSite server and checks
 * when it posts notification 1. It must post on the first run, not post again while the newest
 * link is unchanged, and post again once the stored last link is set back to an older one. Each
 * run sends a start command and then waits for the background work through awaitTasks, which
 * MainActivityTest reuses. The site address reaches the service through the site.url system
 * property, which is set before the first run.
 */
package calmeto.kr.heyjiniwebcrawler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The alarm's CheckNewItem service against stubs/VideoSite. */
@RunWith(RobolectricTestRunner.class)
public class CheckNewItemTest {
    /**
     * Built once per test instance, so each runOnce sends another start command to the same
     * service.
     */
    ServiceController<CheckNewItem> service = Robolectric.buildService(CheckNewItem.class).create();

    /** Waits for the AsyncTasks started so far: they run in turn on the serial executor. */
    static void awaitTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind every task already on the serial executor, so it runs
        // only after they finish; the wait is capped at ten seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // Then runs whatever the finished tasks posted back to the main thread, such as their
        // onPostExecute.
        shadowOf(getMainLooper()).idle();
    }

    void runOnce() throws Exception {
        service.startCommand(0, 1);
        awaitTasks();
    }

    @Test
    public void notifiesWhenTheNewestLinkChanges() throws Exception {
        HttpServer site = VideoSite.start(0);
        String siteUrl = "http://127.0.0.1:" + site.getAddress().getPort();
        System.setProperty("site.url", siteUrl);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferenceCustom prefs = new SharedPreferenceCustom();
        try {
            runOnce();
            Notification notice = shadowOf(manager).getNotification(1);
            assertEquals("에이틴 19화 마지막 이야기", shadowOf(notice).getContentText());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
            // The first run also stores the newest link, and the second run compares against it.
            assertEquals(siteUrl + "/watch?v=v25", prefs.getLastUrl(app));

            // Cancelling first means the assertNull below shows only whether the unchanged link
            // posted anything.
            manager.cancelAll();
            runOnce();
            assertNull(shadowOf(manager).getNotification(1));

            // Setting the stored link back to an older one makes the newest link count as new
            // again.
            prefs.storeLastUrl(app, siteUrl + "/watch?v=v24");
            runOnce();
            assertEquals("에이틴 19화 마지막 이야기", shadowOf(shadowOf(manager).getNotification(1)).getContentText());
        } finally {
            site.stop(0);
        }
    }
}
