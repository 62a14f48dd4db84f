// Launcher, not a test: does the Android host's part under Robolectric and no more. It starts
// stubs/VideoSite on a free port, points the app at it (site.url), launches MainActivity, waits for
// the first page, prints each row and writes a screenshot to target/screenshot.png.
// Run: mvn -q test -Dtest=Launch
package calmeto.kr.heyjiniwebcrawler;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        HttpServer site = VideoSite.start(0);
        System.setProperty("site.url", "http://127.0.0.1:" + site.getAddress().getPort());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MainActivityTest.await();
        // Picasso loads the thumbnails on its own threads and hands them over after a delay.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ListViewAdapter adapter = activity.oneFragment.adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            ListViewItem item = (ListViewItem) adapter.getItem(i);
            System.out.println(item.getTitle() + " | " + item.getDesc() + " | " + item.getLinkStr());
        }
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
        site.stop(0);
    }
}
