/*
 * Drives both galleries through the captions menu item and checks every PhotoViewerFragment the
 * fragment manager holds, before and after new pages are made and across activity recreation. It
 * also long-presses the shown photo and reads the context menu's items. In one test the
 * manufacturer is set to Amazon, to check that wallpaper entries drop out of both the context menu
 * and the toolbar. Screens settles the looper and loading threads after each step.
 */
package com.mivorio.dev724619.app838997;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import static com.mivorio.dev724619.app838997.Screens.GALLERIES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The captions toggle, its state across recreation, and the photo's long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptionsTest {

    @Test
    public void captionsToggleOnEveryLivePage() {
        for (Class<?> gallery : GALLERIES) {
            // Opening on page 1 puts both neighbours in the live range, so one toggle must reach
            // three pages.
            MivorioActivity activity = Screens.open(gallery, 1).get();
            // Pages 0, 1 and 2 are live around page 1.
            assertEquals(3, pages(activity));

            // Invokes the captions item through the activity's menu handling, as a toolbar tap
            // would.
            shadowOf(activity).clickMenuItem(R.id.captions);
            assertCaptions(activity, View.GONE);
            // A page made later follows the state.
            Screens.swipeTo(activity, 0);
            Screens.swipeTo(activity, 2);
            assertEquals(View.GONE, Screens.shown(activity).caption().getVisibility());

            shadowOf(activity).clickMenuItem(R.id.captions);
            assertCaptions(activity, View.VISIBLE);
        }
    }

    @Test
    public void captionStateSurvivesRecreation() {
        for (Class<?> gallery : GALLERIES) {
            // -1 adds no index_position extra, so the gallery opens on its first page.
            ActivityController<? extends MivorioActivity> controller = Screens.open(gallery, -1);
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            // recreate saves and rebuilds the activity and its fragments, so the pages come back
            // from their arguments with no RequestManager.
            controller.recreate();
            // Restored pages load their photos on Glide's threads, which settle gives time to
            // finish.
            Screens.settle();
            assertCaptions(controller.get(), View.GONE);
            // The restored pages still load their photos.
            assertNotNull(((android.widget.ImageView) Screens.shown(controller.get()).photo()).getDrawable());
        }
    }

    @Test
    public void longPressOpensThePhotoMenu() {
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            ListView menu = Screens.longPressPhoto(activity);
            // Two items in order, wallpaper then share; ShareTest relies on this order when it
            // picks position 1 for share.
            assertEquals(2, menu.getCount());
            assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), menu.getItemAtPosition(0).toString());
            assertEquals(activity.getString(R.string.photo_context_menu_share), menu.getItemAtPosition(1).toString());
        }
    }

    @Test
    public void noWallpaperWhereUnsupported() {
        // With manufacturer Amazon, DeviceInfo.isWallpaperUnsupported is true, and the wallpaper
        // entry must vanish from both menus while captions stays.
        ShadowBuild.setManufacturer("Amazon");
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            ListView menu = Screens.longPressPhoto(activity);
            assertEquals(1, menu.getCount());
            assertEquals(activity.getString(R.string.photo_context_menu_share), menu.getItemAtPosition(0).toString());

            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            assertNull(toolbar.getMenu().findItem(R.id.set_as_wallpaper));
            assertNotNull(toolbar.getMenu().findItem(R.id.captions));
        }
    }

    /**
     * Counts every page fragment the fragment manager holds, whether or not it is the one on
     * screen.
     */
    private static int pages(MivorioActivity activity) {
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhotoViewerFragment) {
                count++;
            }
        }
        return count;
    }

    private static void assertCaptions(MivorioActivity activity, int visibility) {
        // Guards against a pass with nothing checked: with no pages the loop below would assert
        // nothing.
        assertTrue(pages(activity) > 1);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhotoViewerFragment) {
                assertEquals(visibility, new Screens.PhotoPage(fragment).caption().getVisibility());
            }
        }
    }
}
