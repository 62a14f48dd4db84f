/*
 * Checks that favorites added through SharedPreferenceCustom come back in the order they were
 * added, and that removing one drops only that one. Expected lists are built from fresh items,
 * which works because ListViewItem compares items by link alone.
 */
package calmeto.kr.heyjiniwebcrawler;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favorites, stored and removed through SharedPreferenceCustom. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceCustomTest {
    static ListViewItem item(String link) {
        ListViewItem item = new ListViewItem();
        // The title varies with the link, so the test can show that the title survives storage and
        // not just the link.
        item.setTitle("제목 " + link);
        item.setLinkStr(link);
        return item;
    }

    @Test
    public void favoritesAreStoredAndRemovedByLink() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceCustom prefs = new SharedPreferenceCustom();
        prefs.addFavorite(context, item("a"));
        prefs.addFavorite(context, item("b"));
        assertEquals(Arrays.asList(item("a"), item("b")), prefs.loadFavorites(context));
        assertEquals("제목 a", prefs.loadFavorites(context).get(0).getTitle());

        // A fresh item with the same link is enough to remove the stored one.
        prefs.removeFavorite(context, item("a"));
        assertEquals(Arrays.asList(item("b")), prefs.loadFavorites(context));
    }
}
