/*
 * Checks the start list's rows and the gallery each row starts. For both galleries it then checks
 * the toolbar title, the page count, each page's title and caption from the gallery's string
 * arrays, the index_position extra, the bitmap format Glide decodes to, and the Up button. Each
 * test opens galleries through Screens, so pages and photos have loaded before anything is read.
 */
package com.mivorio.dev724619.app838997;

import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mivorio.dev724619.app838997.Screens.GALLERIES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, browse both galleries, and go Up.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void startListOpensEachGallery() {
        // setup runs create, start, resume and makes the window visible, so the list exists and
        // can be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.getListView();
        assertEquals(main.getString(R.string.Gallery174174_activity_title), list.getItemAtPosition(0));
        assertEquals(main.getString(R.string.Gallery174176_activity_title), list.getItemAtPosition(1));
        for (int i = 0; i < GALLERIES.length; i++) {
            // performItemClick calls onListItemClick with this row, so the started intent must
            // name GALLERIES[i].
            shadowOf(list).performItemClick(i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            assertEquals(GALLERIES[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void galleryShowsEachPhotoWithTitleAndCaption() {
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            String[] titles = Screens.array(activity, "titles");
            String[] captions = Screens.array(activity, "captions");
            // The toolbar title must equal what the gallery reports for analytics, which ties the
            // two strings together.
            assertEquals(activity.getActivityTitleForAnalytics(), activity.getSupportActionBar().getTitle().toString());
            // Both galleries are expected to hold exactly three photos.
            assertEquals(3, ((PhotoViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

            Screens.PhotoPage page = Screens.shown(activity);
            assertEquals(titles[0], page.title());
            assertEquals(captions[0], page.caption().getText().toString());

            // swipeTo settles before reading, so page 1 carries the visible hint by the time its
            // title is read.
            page = Screens.swipeTo(activity, 1);
            assertEquals(titles[1], page.title());
            assertEquals(captions[1], page.caption().getText().toString());
        }
    }

    @Test
    public void indexPositionOpensThatPage() {
        for (Class<?> gallery : GALLERIES) {
            // index_position 2 must select the last of the three pages directly, without swiping.
            MivorioActivity activity = Screens.open(gallery, 2).get();
            assertEquals(2, ((PhotoViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
            assertEquals(Screens.array(activity, "titles")[2], Screens.shown(activity).title());
        }
    }

    @Test
    public void photoIsDecodedArgb8888() {
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            ImageView photo = (ImageView) Screens.shown(activity).photo();
            // The cast requires Glide to have put its own bitmap drawable into the view; any other
            // drawable type fails here with ClassCastException.
            Bitmap bitmap = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        }
    }

    @Test
    public void upOpensTheStartScreen() {
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            // Clicking the navigation button sends android.R.id.home through
            // onOptionsItemSelected, which starts the parent and finishes the gallery.
            navigationButton(toolbar).performClick();
            // MainActivity must be the first listed parent that resolves as an activity of this
            // app, for both galleries.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Returns the first ImageButton among the toolbar's direct children, which is where Toolbar
     * places its navigation button once Up is enabled.
     */
    private static View navigationButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        // Reached when no Up arrow was added, that is when the toolbar is disabled or no parent is
        // reachable.
        throw new AssertionError("no Up button");
    }
}
