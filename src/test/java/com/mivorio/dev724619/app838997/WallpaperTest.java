/*
 * Exercises the set-as-wallpaper action in both galleries. With storage permission it expects a
 * copy of the shown photo under Pictures, registered as a MediaStore row, and an ATTACH_DATA
 * chooser pointing at that row. Without permission it checks that only a granted result goes on,
 * and that the rationale dialog requests permission only from its positive button. With activity
 * checking on, where no chooser target resolves, the wallpaper must be set directly and a single
 * success toast shown. LegacyMediaStore records inserted paths so the chooser's URI can be matched
 * to the copied file.
 */
package com.mivorio.dev724619.app838997;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static com.mivorio.dev724619.app838997.Screens.GALLERIES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setting the shown photo as wallpaper, with and without the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * The one permission the app requests before copying; request results are compared against
     * this exact array.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stands in for a device's MediaStore as an app that targets SDK 28 sees it, where a row is
     * added by its _data path. Robolectric's own refuses _data, as for apps that target SDK 29 on.
     */
    public static class LegacyMediaStore extends ContentProvider {

        /**
         * A row's id is its index in this list plus one, so the first insert gets id 1.
         */
        final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns only the _ID column, with at most one row: the id of the first matching
            // path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // Takes selectionArgs[0] as the path and does not read the selection text; example:
            // after inserting /a then /b, a query for /b returns id 2.
            if (paths.contains(selectionArgs[0])) {
                cursor.addRow(new Object[]{paths.indexOf(selectionArgs[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Example: the second insert under EXTERNAL_CONTENT_URI returns that URI with /2
            // appended.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Registers the provider under the authority "media", the one MediaStore URIs use, so the
     * app's inserts and queries reach it; JUnit builds a new test instance per test, so each test
     * starts with an empty list.
     */
    private final LegacyMediaStore store = Robolectric.buildContentProvider(LegacyMediaStore.class).create("media").get();

    @Test
    public void chooserAttachesTheCopiedPhoto() throws Exception {
        // Granted for the whole test, so every gallery goes straight to the copy.
        shadowOf(app).grantPermissions(STORAGE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Batik Wallpaper HD");
        for (Class<?> gallery : GALLERIES) {
            // Opening on page 1 checks that the copy is of the shown page, which assertAttached
            // compares with asset 1.
            MivorioActivity activity = Screens.open(gallery, 1).get();
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            assertAttached(activity, store, new File(folder, "wallpaper.jpg"));
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            // With wallpaper.jpg already present, the second copy takes the name wallpaper1.jpg
            // and gets a row of its own.
            assertAttached(activity, store, new File(folder, "wallpaper1.jpg"));
            // The next gallery's copies take the same names, and so their MediaStore rows.
            for (File file : folder.listFiles()) {
                file.delete();
            }
        }
    }

    @Test
    public void withoutPermissionOnlyAGrantGoesOn() {
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            ShadowActivity shadow = shadowOf(activity);
            shadow.clickMenuItem(R.id.set_as_wallpaper);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Request code 2 is what onRequestPermissionsResult is called with below.
            assertEquals(2, request.requestCode);
            assertArrayEquals(STORAGE, request.requestedPermissions);
            // Android's own permission screen.
            shadow.getNextStartedActivity();

            // A denial must start nothing.
            activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
            // An empty result array, as when the request is cancelled, must also start nothing.
            activity.onRequestPermissionsResult(2, STORAGE, new int[0]);
            // Both results above must leave the started-activity queue empty.
            assertNull(shadow.getNextStartedActivity());

            shadowOf(app).grantPermissions(STORAGE);
            // Only now, with the permission both granted and reported, must the chooser start.
            activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
            Screens.chosen(activity, R.string.set_as_chooser_title, Intent.ACTION_ATTACH_DATA);
            // Withdrawn so the next gallery goes through the request again.
            shadowOf(app).denyPermissions(STORAGE);
        }
    }

    @Test
    public void rationaleDialogAsksOnlyOnItsPositiveButton() {
        // Makes the activity show its explanation dialog instead of requesting straight away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            ShadowActivity shadow = shadowOf(activity);
            shadow.clickMenuItem(R.id.set_as_wallpaper);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Cancelling must end the flow with no permission request.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Screens.settle();
            assertNull(shadow.getLastRequestedPermission());

            shadow.clickMenuItem(R.id.set_as_wallpaper);
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The positive button must lead to the request with code 2.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.settle();
            assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void withNoChooserAppTheWallpaperIsSetDirectly() {
        shadowOf(app).grantPermissions(STORAGE);
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent no
        // activity resolves, which is how a device with no chooser target looks here.
        shadowOf(app).checkActivities(true);
        for (Class<?> gallery : GALLERIES) {
            MivorioActivity activity = Screens.open(gallery, -1).get();
            // Reset each round so the count below covers only this gallery's toast.
            ShadowToast.reset();
            ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(app));
            // Kept to compare object identity after the click.
            Bitmap before = wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM);
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            // A new wallpaper each gallery: the photo, not the one the gallery before set.
            Bitmap after = wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM);
            // A different Bitmap object shows that this gallery's click set a new wallpaper.
            assertNotSame(before, after);
            assertEquals(160, after.getWidth());

            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            // Two change broadcasts must still yield a single toast.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Screens.settle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Checks the chooser from one click: its data must be the MediaStore row of the copy, and the
     * copy's bytes must equal the asset of page 1.
     */
    private static void assertAttached(MivorioActivity activity, LegacyMediaStore store, File copy) throws Exception {
        Intent attach = Screens.chosen(activity, R.string.set_as_chooser_title, Intent.ACTION_ATTACH_DATA);
        // Example: if the copy's path was the second one inserted, indexOf gives 1 and the
        // expected URI ends in /2.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                store.paths.indexOf(copy.getAbsolutePath()) + 1), attach.getData());
        assertArrayEquals(Screens.asset(activity, 1), Screens.read(new FileInputStream(copy)));
    }
}
