/*
 * Shows the photos bundled as app assets in a swipeable pager, one fragment per photo, built from
 * three parallel string arrays of files, titles and captions. The user can toggle captions, share
 * the current photo or set it as wallpaper. Caption visibility lives in one flag: new fragments
 * read it in getItem, the captions menu item flips it, page-change callbacks push it to the
 * visible pages, and saved state keeps it across recreation. Setting wallpaper goes through
 * setAsWallpaper, then the storage permission result, then applyWallpaper, which may copy the
 * asset to public Pictures through preparePhotoUri. The wallpaper receiver is registered in
 * onCreate and must be unregistered in onDestroy.
 */
package com.mivorio.dev724619.app838997;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mivorio.dev724619.app838997.ads.AdLocation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery174174_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    int currentIndex = -1;

    /**
     * Static, so every instance of this activity shares this one helper.
     */
    private static MivorioActivity.ParentHelper activityHelper = new MivorioActivity.ParentHelper();

    /**
     * Always true here, so onCreate always honours an index_position extra from the launching
     * intent.
     */
    private boolean restorePosition = true;
    /**
     * Assigned 2 in setAsWallpaper before any permission request. The rationale dialog's listener
     * reads it later, so the assignment must come first.
     */
    private int permissionRequestCode;
    /**
     * Evaluated once when the activity object is built. It gates the wallpaper menu item, the
     * wallpaper context item and both branches of applyWallpaper.
     */
    private boolean wallpaperSupported = !DeviceInfo.isWallpaperUnsupported();
    /**
     * Always true in this code; it gates the share menu item, the share context item and intent
     * building.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the captions item. It also seeds captionsVisible on
     * a fresh launch.
     */
    private boolean captionsEnabled = true;

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy, so both
     * calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Set true just before a direct WallpaperManager.setStream, so the next wallpaper-changed
     * broadcast shows exactly one success toast. Cleared again when the copy fails.
     */
    private boolean wallpaperPending = false;

    PhotoViewPager pager;

    PhotoPagerAdapter pagerAdapter;

    /**
     * Field initializers run in declaration order, so this copies captionsEnabled, which is
     * already set to true above.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Stays null until onCreate assigns it. onCreate attaches the adapter only after this
     * assignment, because getItem passes this loader into every fragment.
     */
    private RequestManager imageLoader = null;

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {

        // Maps each unpinned detail style to its pinned counterpart and passes any other style
        // through unchanged. For example, UnpinnedNoImage becomes PinnedNoImage.
        int overrideResId = super.getDetailOverridesResId();
        if (overrideResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {

            overrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overrideResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overrideResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overrideResId;
    }

    @Override
    protected boolean isDetailActivity() {

        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery174174_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery174174_activity_title);

        // After recreation the saved flag wins, and it defaults to true if the key is absent. A
        // fresh launch starts from captionsEnabled.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Glide.with(Activity) ties image requests to this activity's lifecycle.
        imageLoader = Glide.with(this);


        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The matching unregisterReceiver is in onDestroy; registering twice or never
        // unregistering would break that pairing.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages; at density 2.0 this gives 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics());

        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        // The activity is the page listener so it can keep caption visibility in sync on the pages
        // that scroll into view.
        pager.setOnPageChangeListener(this);

        // -1 is both the default and the "no position" value, so without the extra the pager stays
        // on page 0. Passing false jumps straight to the page without a smooth scroll.
        if (restorePosition) {
            Bundle extras = this.getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout),
                AdLocation.CONTENT);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must mirror the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Fills the same content ad slot as onCreate once the base class signals a delayed load.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout),
                AdLocation.CONTENT);

    }

    /**
     * Copies the asset into the app's private files directory under a millisecond-timestamp name
     * that keeps the original extension. For example, "a.jpg" copied at 12345 ms becomes
     * "12345.jpg". It then wraps the Uri returned by FileProviderWrapper in an ACTION_SEND intent.
     * It returns null when sharing is off, the path is empty, or the copy or Uri lookup throws.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String path = getPhotoPath(position);
            // getPhotoPath returns "" for an out-of-range position or a blank array entry.
            if (path != "") {
                // The substring starts at the last dot, so the extension keeps its dot, for
                // example ".png".
                int index = path.lastIndexOf(".");
                String ext = path.substring(index);
                String fileName = System.currentTimeMillis() + ext;
                File targetFile = new File(getFilesDir(), fileName);
                try {
                    InputStream is = getAssets().open(path);
                    byte[] buf = new byte[1024];
                    int read;
                    FileOutputStream fileOut = new FileOutputStream(targetFile);
                    // Copies in 1024-byte chunks until read reports no more bytes.
                    while ((read = is.read(buf, 0, buf.length)) > 0) {
                        fileOut.write(buf, 0, read);
                    }
                    fileOut.close();
                    is.close();

                    // The authority passed is the package name followed by ".provider".
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", targetFile);
                    // The read grant lets the app the user picks open the Uri without any storage
                    // permission of its own.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    // Any failure gives null, which createShareChooser passes on so callers skip
                    // startActivity.
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    /**
     * Returns null whenever createShareIntent does, so callers must check before calling
     * startActivity.
     */
    private Intent createShareChooser(int position) {
        Intent chooser = null;
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);

            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }
        return chooser;
    }

    /**
     * Toasts only while wallpaperPending is set. Wallpaper changes made elsewhere stay silent, and
     * one pending set yields at most one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per entry of the files array. fragmentRefs keeps weak
     * references per position so the caption toggle can reach live fragments without keeping them
     * alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is re-read from resources on every call. The titles and captions arrays
            // must be at least this long, because getItem indexes all three with the same
            // position.
            return Gallery174174_Content.this.getResources()
                    .getStringArray(R.array.Gallery174174_photo_files).length;
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment retval = null;

            Resources res = Gallery174174_Content.this.getResources();
            if (res != null) {
                String[] files = res
                        .getStringArray(R.array.Gallery174174_photo_files);
                String[] titles = res
                        .getStringArray(R.array.Gallery174174_photo_titles);
                String[] captions = res
                        .getStringArray(R.array.Gallery174174_photo_captions);

                // The three arrays are parallel: position pos gives one photo's file, title and
                // caption.
                if ((files != null) && (titles != null) && (captions != null)) {
                    String file = files[pos];
                    String title = titles[pos];
                    String caption = captions[pos];


                    // The asset path uses the same folder prefix as getPhotoPath. The fragment
                    // gets the caption flag as it stands at creation time.
                    retval = PhotoViewerFragment.newInstance("Gallery174174/gallery_838997_724619_174174/" + file, title,
                            caption, captionsVisible, imageLoader);
                }
            }
            return retval;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays, but its referent is cleared, so later lookups yield null for
            // this position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object retval;
            // The base adapter returns the fragment it already holds for this position or creates
            // one through getItem.
            retval = super.instantiateItem(container, position);
            if (retval != null) {
                // The cast relies on getItem producing only PhotoViewerFragment instances.
                PhotoViewerFragment frag = (PhotoViewerFragment) retval;

                // Replaces any older reference for the position, so the map keeps one entry per
                // page.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return retval;
        }

    }

    /**
     * The bounds check makes calls for position + 1 on the last page do nothing. The fragment
     * comes from instantiateItem, which returns the fragment already held for i or builds one
     * through getItem.
     */
    private void refreshFragment(int i, boolean captionsVisible,
                                 boolean animate) {
        if ((i >= 0) && (i < pagerAdapter.getCount())) {

            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter
                    .instantiateItem(pager, i);
            if (frag != null) {
                frag.setCaptionVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Returns the asset path under the gallery folder, or "" when the position is out of range or
     * the entry is blank. For example, entry "a.jpg" at position 0 gives
     * "Gallery174174/gallery_838997_724619_174174/a.jpg".
     */
    private String getPhotoPath(int position) {
        String path = "";
        String[] allPhotos = getResources().getStringArray(
                R.array.Gallery174174_photo_files);
        if ((position >= 0) && (position < allPhotos.length)) {
            if (!"".equals(allPhotos[position])) {
                path = "Gallery174174/gallery_838997_724619_174174/" + allPhotos[position];
            }
        }
        return path;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated first, and items for disabled features are removed from it
        // afterwards.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {

            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }

        }

        if (shareEnabled) {

            // The share item is added in code rather than inflated. It always shows as a toolbar
            // action with an icon.
            final MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE,
                    R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem
                        .setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false unless one of the three ids matches, in which case the base class gets the
        // item.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.captions: {
                handled = true;
                // The current page animates its caption change, while other live pages below
                // switch without animation.
                captionsVisible = !captionsVisible;
                int current = pager.getCurrentItem();
                refreshFragment(current, captionsVisible, true);

                // Only update fragments that are already alive
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    // The current page was already updated with animation above. Positions whose
                    // reference destroyItem cleared give null and are skipped.
                    if ((i != current) && (frag != null)) {
                        frag.setCaptionVisible(captionsVisible, false);
                    }
                }
            }
            break;

            case R.id.share: {
                handled = true;
                // Shares whichever page is current when the item is tapped.
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
            }
            break;

            case R.id.set_as_wallpaper: {
                handled = true;
                setAsWallpaper();
            }
            break;

        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * With write permission already granted, it applies the current page at once. Otherwise it
     * either shows a rationale dialog whose OK button requests the permission, or requests it
     * directly. The result arrives in onRequestPermissionsResult.
     */
    private void setAsWallpaper() {
        // Request code 2 is matched by case 2 in onRequestPermissionsResult, so both must stay
        // equal.
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button requests permission; cancel matches no case and
                        // does nothing.
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat
                                        .requestPermissions(
                                                Gallery174174_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(this).setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Applies the page that is current when the result arrives, not when the request was made.
        // An empty grantResults array, as when the request is interrupted, changes nothing.
        switch (requestCode) {
            case 2: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());

                }
            }

            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    /**
     * Context items use group ids 1 for wallpaper and 3 for share, with Menu.NONE as item id.
     * onContextItemSelected must therefore dispatch on the group id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperSupported) {
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any group id other than 1 to 3 goes to the base class; the matched groups return true.
        int pos = pager.getCurrentItem();
        if (pos != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSupported) {
                        setAsWallpaper();
                    }
                    break;

                case 2:

                    break;

                case 3:
                    if (shareEnabled) {
                        Intent shareChooser = createShareChooser(pos);
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets the photo at position as wallpaper, and does nothing when wallpaper is unsupported.
     * Below SDK 9, when WallpaperHelper does not force the chooser, the asset is streamed straight
     * into WallpaperManager. Otherwise the photo is copied to shared storage and offered to the
     * system "set as" chooser.
     */
    private void applyWallpaper(int position) {
        if (wallpaperSupported) {
            // Very old devices set the wallpaper directly; others go through the system chooser
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.forcesChooser()) {
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // triggers the success toast.
                        wallpaperPending = true;
                        InputStream imageStream = getResources().getAssets()
                                .open(path);
                        WallpaperManager manager = WallpaperManager
                                .getInstance(this);
                        try {
                            manager.setStream(imageStream);
                        } finally {
                            imageStream.close();
                        }
                        getActivityTitleForAnalytics();

                    } catch (IOException exception) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperSupported) {
                String path = getPhotoPath(position);

                if (path != "") {
                    Uri url = preparePhotoUri(position, wallpaperSupported);

                    File file = new File(url.getPath());
                    Uri uri = null;
                    ContentResolver cr = getContentResolver();
                    String absoluteFilePath = file.getAbsolutePath();
                    // Looks for a MediaStore row whose DATA column equals this absolute path. If
                    // one exists, its _ID builds a content Uri, for example id 42 gives
                    // EXTERNAL_CONTENT_URI/42. Otherwise the copied file is inserted as a new row.
                    Cursor cursor = cr
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.ImageColumns._ID},
                                    MediaStore.Images.ImageColumns.DATA
                                            + "=? ",
                                    new String[]{absoluteFilePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int idIndex = cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns._ID);
                        int id = cursor.getInt(idIndex);
                        uri = Uri
                                .withAppendedPath(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

                                        String.valueOf(id));

                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA,
                                absoluteFilePath);
                        uri = cr.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // With neither a matching row nor a file on disk, uri stays null and nothing
                    // is offered.
                    if (uri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user pick an app to use
                        // the photo, such as a wallpaper setter. The chooser starts in a new task.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri,
                                "image/*");
                        intent.putExtra("mimeType",
                                "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        // When no activity handles the chooser, WallpaperHelper either deals with
                        // it or the asset is streamed straight into WallpaperManager, as in the
                        // older-device branch.
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException exception) {
                            if (WallpaperHelper.handlesMissingChooser()) {
                                WallpaperHelper.onMissingChooser(this);
                            } else {
                                try {
                                    if (path != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream imageStream = getResources()
                                                    .getAssets().open(path);
                                            WallpaperManager manager = WallpaperManager
                                                    .getInstance(this);

                                            try {
                                                manager.setStream(imageStream);
                                            } finally {
                                                imageStream.close();
                                            }

                                            getActivityTitleForAnalytics();

                                        } catch (IOException exception1) {
                                            wallpaperPending = false;
                                            Toast.makeText(
                                                    this,
                                                    R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex) {

                                }

                            }

                        }
                    }
                }
            }
        }
    }

    private Uri preparePhotoUri(int position, boolean wallpaper) {
        String path = getPhotoPath(position);
        Uri uri = null;
        File file = null;
        if (path != "") {
            uri = Uri.parse(path);

            if (uri != null) {
                String name = uri.getLastPathSegment();

                String extension = name.substring(name.lastIndexOf("."));
                if (wallpaper) {
                    if ((name == null) || ("".equals(name))) {
                        name = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else {
                    if ((name == null) || ("".equals(name))) {
                        name = "image";
                        extension = ".jpg";
                    }
                }
                File destPathDir = null;
                String destPath = null;
                // getExternalStoragePublicDirectory exists from FROYO (API 8); older devices build
                // the same Pictures subfolder by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destPathDir = new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Batik Wallpaper HD");
                } else {
                    destPathDir = new File(
                            Environment.getExternalStorageDirectory()
                                    + File.separator + "Pictures"
                                    + File.separator
                                    + "Batik Wallpaper HD");
                }
                // mkdirs creates any missing parent folders as well, so the copy below has a
                // directory to write into.
                if (!destPathDir.exists()) {
                    destPathDir.mkdirs();
                }

                destPath = destPathDir.getAbsolutePath();
                if (destPath != null) {
                    destPath = uniqueFileUrl(destPath, name,
                            extension);
                }

                Uri returnUri = null;
                if (destPath != null) {
                    returnUri = Uri.parse(destPath);
                    if (returnUri != null) {
                        file = new File(returnUri.getPath());
                    }
                }
                // An IOException during the copy deletes the partial copy and shows the failure
                // toast. returnUri is still returned, and the caller finds no file to offer.
                if (file != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets()
                                .openFd(path);
                        copyAssetToFile(afd, file);
                        Intent intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                returnUri);
                        // The scan adds the new file to MediaStore, which applyWallpaper's
                        // DATA-column query relies on.
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
                return returnUri;
            }
        }
        return null;
    }

    private static String uniqueFileUrl(String pathPrefix, String name,
                                        String postFix) {
        String currentPostFix = name + postFix;
        int postFixNum = 0;
        File file = new File(pathPrefix, currentPostFix);
        while (file.exists()) {
            postFixNum++;
            currentPostFix = name + postFixNum + postFix;
            file = new File(pathPrefix, currentPostFix);
        }
        return "file://" + pathPrefix + File.separator + currentPostFix;
    }

    /**
     * Copies the asset through buffered streams in 8 KB chunks until end of stream, rethrowing any
     * IOException after logging it. Both streams are closed in finally, and an IOException thrown
     * while closing replaces any exception from the copy.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File dest)
            throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(asset.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));
            int n = 0;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // While a swipe is in progress, position and position + 1 are the two pages on screen.
        // Both are synced without animation so the page sliding in already matches the flag.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);

    }

    @Override
    public void onPageSelected(int position) {
        pager.activeView = null;
        // Syncs the newly selected page in case it was created before the last caption toggle.
        refreshFragment(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under "CaptionState", the same key onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key and default as onCreate, so both restore paths agree on the flag.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
