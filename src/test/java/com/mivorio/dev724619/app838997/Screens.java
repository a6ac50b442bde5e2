/*
 * Holds the steps the tests share. open starts a gallery with an optional index and settles it;
 * settle advances the main looper while giving background loaders real time; shown, swipeTo and
 * PhotoPage read the page on screen. Helpers for string arrays and assets derive resource and
 * asset names from the activity's class name. chosen and longPressPhoto unwrap the chooser intent
 * and the context-menu dialog the app opens. Most helpers end in settle, so a test can read the
 * screen right after calling them.
 */
package com.mivorio.dev724619.app838997;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the two galleries, opening one, and reading its screen.
 */
final class Screens {

    /**
     * Same classes in the same order as MainActivity's GALLERIES, so GalleryTest can match row i
     * to GALLERIES[i].
     */
    static final Class<?>[] GALLERIES = {Gallery174174_Content.class, Gallery174176_Content.class};

    private Screens() {
    }

    /**
     * Opens the gallery as the start screen does, with index_position when it isn't -1.
     */
    static ActivityController<? extends MivorioActivity> open(Class<?> gallery, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), gallery);
        // -1 means no extra at all, so the gallery takes its own default page.
        if (index != -1) {
            intent.putExtra("index_position", index);
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends MivorioActivity> controller =
                Robolectric.buildActivity((Class<? extends MivorioActivity>) gallery, intent).setup();
        settle();
        return controller;
    }

    /**
     * Lets the main thread, the pager's scrolling and Glide's loading threads run.
     */
    static void settle() {
        // 20 rounds of 50 ms advance the main looper by one second of virtual time, and the 10 ms
        // real sleep in each round gives Glide's threads about 200 ms of wall time in all to post
        // their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed, so a half-settled screen
                // is never read.
                throw new AssertionError(e);
            }
        }
    }

    static PhotoPage shown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only the current page carries a true user-visible hint, so this picks the page on
            // screen among the live ones.
            if (fragment instanceof PhotoViewerFragment && fragment.getUserVisibleHint()) {
                return new PhotoPage(fragment);
            }
        }
        throw new AssertionError("no page is shown");
    }

    static PhotoPage swipeTo(MivorioActivity activity, int position) {
        ((PhotoViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        settle();
        return shown(activity);
    }

    static String[] array(MivorioActivity activity, String suffix) {
        // Example: Gallery174174_Content with suffix "titles" gives "Gallery174174_photo_titles",
        // looked up as an array resource.
        String name = activity.getClass().getSimpleName().replace("_Content", "_photo_" + suffix);
        // getIdentifier returns 0 for a missing name, and getStringArray then throws
        // Resources.NotFoundException.
        return activity.getResources().getStringArray(
                activity.getResources().getIdentifier(name, "array", activity.getPackageName()));
    }

    /**
     * Checks that the activity opened a chooser with that title over an image intent with that
     * action, and returns the image intent.
     */
    static Intent chosen(MivorioActivity activity, int titleResId, String action) {
        // Consumes the next started activity, so two calls in a row check two separate starts.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(titleResId), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real intent in EXTRA_INTENT; the action and type checks apply to
        // that inner intent.
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        assertEquals("image/*", intent.getType());
        return intent;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 only at the end of the stream, so the loop copies every chunk of up to
        // 4096 bytes.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The asset that the gallery's page at position shows.
     */
    static byte[] asset(MivorioActivity activity, int position) throws IOException {
        // Example: Gallery174176_Content gives gallery "Gallery174176" and id "174176", so the
        // file is read from "Gallery174176/gallery_838997_724619_174176/" plus the name at that
        // position in the gallery's files array.
        String gallery = activity.getClass().getSimpleName().replace("_Content", "");
        String id = gallery.replace("Gallery", "");
        return read(activity.getAssets().open(gallery + "/gallery_838997_724619_" + id + "/"
                + array(activity, "files")[position]));
    }

    /**
     * Long-presses the shown photo and returns the list of the context menu that opens.
     */
    static ListView longPressPhoto(MivorioActivity activity) {
        // performLongClick is true only when a handler took the press, here the context-menu
        // registration the page made for its photo.
        assertTrue(shown(activity).photo().performLongClick());
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The context menu shows as a framework AlertDialog, whose ListView holds the menu items
        // in order.
        return ((android.app.AlertDialog) dialog).getListView();
    }

    /**
     * Reads views through fragment.getView(), so it must wrap a page whose view exists.
     */
    static final class PhotoPage {
        final Fragment fragment;

        PhotoPage(Fragment fragment) {
            this.fragment = fragment;
        }

        View photo() {
            return fragment.getView().findViewById(R.id.photo);
        }

        String title() {
            return ((TextView) fragment.getView().findViewById(R.id.photo_title)).getText().toString();
        }

        TextView caption() {
            return (TextView) fragment.getView().findViewById(R.id.photo_caption);
        }
    }
}
