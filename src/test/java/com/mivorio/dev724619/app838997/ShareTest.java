/*
 * Shares the photo of the shown page, from the toolbar's share item and from the photo's context
 * menu. Each share is followed through the chooser to the inner SEND intent, whose content URI is
 * read back through the content resolver. The bytes read must equal the gallery's asset for that
 * page, which checks both the copy the app makes and the provider that serves it. A files folder
 * replaced by a plain file checks that a failed copy starts nothing.
 */
package com.mivorio.dev724619.app838997;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

import static com.mivorio.dev724619.app838997.Screens.GALLERIES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing the shown photo through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * FileProvider keeps its paths for the life of the process, and each test here has a files
     * folder of its own.
     */
    @Before
    public void forgetFileProviderPaths() {
        // Replaces FileProvider's static sCache with an empty map, so the next URI lookup builds
        // its paths anew for this test's folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
    }

    @Test
    public void shareStreamsTheShownPhoto() throws Exception {
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            shadowOf(activity).clickMenuItem(R.id.share);
            // No index_position, so page 0 is shown and its asset is what must arrive.
            assertSharedBytes(activity, Screens.asset(activity, 0));
        }
    }

    @Test
    public void contextMenuSharesThePageShownAfterASwipe() throws Exception {
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            // Swiping first checks that the menu acts on the page now shown, not on the one the
            // gallery opened on.
            Screens.swipeTo(activity, 1);
            ListView menu = Screens.longPressPhoto(activity);
            // Position 1 is the share entry, after set-as-wallpaper.
            shadowOf(menu).performItemClick(1);
            // Lets the copy and the chooser start finish before the intent is read.
            Screens.settle();
            assertSharedBytes(activity, Screens.asset(activity, 1));
        }
    }

    /**
     * A plain file where the files folder should be makes the copy fail: the menu's Share then
     * opens nothing, and the gallery stays open.
     */
    @Test
    public void shareOpensNothingWhenTheCopyFails() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Both steps must succeed, or the test would not cover a failed copy.
        assertTrue(files.delete() && files.createNewFile());
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            shadowOf(activity).clickMenuItem(R.id.share);
            // Null means no chooser or other activity was started.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    private static void assertSharedBytes(MivorioActivity activity, byte[] expected) throws Exception {
        Intent send = Screens.chosen(activity, R.string.share_using, Intent.ACTION_SEND);
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.mivorio.dev724619.app838997.provider", uri.getAuthority());
        // Reading through the resolver goes through the FileProvider, so this compares the bytes
        // it serves with the asset.
        assertArrayEquals(expected, Screens.read(activity.getContentResolver().openInputStream(uri)));
    }
}
