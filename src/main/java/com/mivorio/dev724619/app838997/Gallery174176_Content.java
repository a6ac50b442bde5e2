/*
 * Shows the photos bundled as app assets in a swipeable full-screen pager, with a caption toggle,
 * sharing and setting the current photo as wallpaper. The pager gets one fragment per entry in the
 * photo-file string array from PhotoPagerAdapter. The adapter keeps weak references to the
 * fragments it has created, so a caption toggle can reach every live page. Sharing copies the
 * asset into internal storage and hands it out through a file provider. Setting a wallpaper either
 * streams the asset straight to WallpaperManager, or copies it to the public Pictures folder,
 * resolves a media-store URI and opens a set-as chooser. The caption state survives recreation
 * through the saved-instance bundle, and a wallpaper-changed receiver, registered in onCreate and
 * unregistered in onDestroy, confirms a pending wallpaper with a toast.
 */
package com.mivorio.dev724619.app838997;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.view.MenuInflater;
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

public class Gallery174176_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentHelper parentHelper = new MivorioActivity.ParentHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private int permissionRequestCode;
    int selectedIndex = -1;

    private boolean useIntentIndex = true;
    /**
     * Computed once when the activity is constructed. It gates the options menu item, the context
     * menu item and applyWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceInfo.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Only an initial value: onCreate overwrites it from the saved state or captionsDefault before
     * any page fragment is built.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Stays null until onCreate sets it. It is set before the adapter is attached, so every
     * fragment built by getItem receives the loader.
     */
    private RequestManager imageLoader = null;

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesStyle = super.getDetailOverridesResId();
        
        // Turns each of the two unpinned detail styles into its pinned counterpart and returns any
        // other style from the superclass unchanged.
        if (detailOverridesStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            detailOverridesStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (detailOverridesStyle == R.style.DetailOverrides_UnpinnedNoImage)
            detailOverridesStyle = R.style.DetailOverrides_PinnedNoImage;

        return detailOverridesStyle;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
       return getString(R.string.Gallery174176_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery174176_activity_title);

        // The key matches the one written in onSaveInstanceState. A missing key falls back to
        // captions shown.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        imageLoader = Glide.with(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration must stay paired with unregisterReceiver in onDestroy, otherwise the
        // receiver and the activity outlive the screen.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen density; for example, a density of 2.0
        // gives a 32 px gap between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // The launching intent may carry the page to open under "index_position". When the extra
        // is missing the value stays -1 and the pager remains on page 0. The false argument jumps
        // to the page without a scroll animation.
        if (useIntentIndex) {
            int index = -1;
            Bundle intentExtras = getIntent().getExtras();
            if (intentExtras != null)
                index = intentExtras.getInt("index_position", -1);
            if (index != -1)
                pager.setCurrentItem(index, false);
        }

        // The same ad request is repeated in onDelayedAdLoad, so the content ad slot is filled
        // either at creation or when the base class triggers a delayed load.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdLocation.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdLocation.CONTENT);
    }

    /**
     * Copies the asset for photoIndex into the app's internal files directory, named by the
     * current time in milliseconds plus the original extension (for example "<millis>.jpg"). It
     * then wraps the copy in a content URI whose provider authority is the package name plus
     * ".provider". The method returns null when sharing is off, when the index has no asset path,
     * or when the copy or URI step throws.
     */
    private Intent createShareIntent(int photoIndex) {
        if (shareEnabled) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String photoFile = getPhotoAssetPath(photoIndex);
            if (photoFile != "") {
                // Keeps the extension including its dot, so ".../photo2.png" yields ".png".
                final String suffix = photoFile.substring(photoFile.lastIndexOf("."));
                File outFile = new File(getFilesDir(), System.currentTimeMillis() + suffix);
                InputStream in;
                OutputStream out;
                try {
                    in = getAssets().open(photoFile);
                    out = new FileOutputStream(outFile);
                    // Copies in 1 KB chunks and stops as soon as read returns 0 or -1.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf, 0, buf.length)) > 0)
                        out.write(buf, 0, len);
                    out.close();
                    in.close();
                    final Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outFile);
                    // The receiving app can read the URI only because of this grant; without it,
                    // opening the stream fails in the target app.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return shareIntent;
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using. A null from
     * createShareIntent is passed on, so every caller checks for null before startActivity.
     */
    private Intent createShareChooser(int photoIndex) {
        if (shareEnabled) {
            final Intent intent = createShareIntent(photoIndex);
            if (intent != null)
                return Intent.createChooser(intent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Joins the fixed asset folder and the array entry at the index. It returns "" for an index
     * outside the array or an empty entry; for example, index 5 with 3 entries gives "". Callers
     * treat "" as "no photo".
     */
    private String getPhotoAssetPath(int index) {
        final Resources resources = getResources();
        final String basePath = "Gallery174176/gallery_838997_724619_174176";
        final String[] photoFiles = resources.getStringArray(R.array.Gallery174176_photo_files);
        if (index >= 0 && index < photoFiles.length) {
            String currentPhotoFile = photoFiles[index];
            if (!"".equals(currentPhotoFile))
                return basePath + "/" + photoFiles[index];
        }
        return "";
    }

    /**
     * Gets the page's fragment through the adapter's instantiateItem, which reuses the fragment
     * already held for that position or builds one through getItem, and records it in
     * fragmentRefs. Positions outside 0..count-1 are ignored, so passing position+1 on the last
     * page does nothing.
     */
    private void updatePageFragment(int position, boolean showCaptions, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (fragment != null)
                fragment.setCaptionVisible(showCaptions, animate);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the left page (position) and the incoming page (position+1) can be
        // on screen, so both get the current caption state without animation.
        updatePageFragment(position, captionsVisible, false);
        updatePageFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activeView = null;
        updatePageFragment(position, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Drops the captions item when captions are off by default and the wallpaper item when the
        // device does not support wallpapers.
        if (menu != null) {
            if (!captionsDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        // The share action is added in code rather than in the menu resource, is always shown in
        // the toolbar and uses the share icon.
        if (shareEnabled) {
            final MenuItem item_share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item_share != null) {
                item_share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item_share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the state, animates the change on the visible page, then applies it
                // without animation to every other page still referenced. References that were
                // cleared or collected yield null and are skipped. Pages created later pick up
                // captionsVisible through getItem.
                captionsVisible = !captionsVisible;
                int currentPageIndex = pager.getCurrentItem();
                updatePageFragment(currentPageIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment pageFragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null)
                        pageFragment = ref.get();
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
                    if (i != currentPageIndex && fragment != null)
                        fragment.setCaptionVisible(captionsVisible, false);
                }
                return true;
            case R.id.share:
                final Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setAsWallpaper() {
        // Must equal the case 2 label in onRequestPermissionsResult, which is where the wallpaper
        // is applied once the permission is granted.
        permissionRequestCode = 2;
        // Without storage permission, a rationale dialog is shown first when the system suggests
        // one. Only its OK button requests the permission, because the shared listener ignores
        // every other button. Otherwise the permission is requested directly. With the permission
        // already granted, the current page is applied at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery174176_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create();
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // grantResults is empty when the permission interaction is cancelled, and a denial
                // leaves it holding PERMISSION_DENIED. In both cases nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Context menu items are told apart by group id: 1 means wallpaper and 3 means share.
        // onContextItemSelected switches on these same ids.
        if (wallpaperEnabled)
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();
        if (index == -1)
            return super.onContextItemSelected(item);

        // Group 2 is accepted and consumed with no action. Unknown groups go to the superclass.
        switch (item.getGroupId()) {
        case 1:
            if (wallpaperEnabled) {
                setAsWallpaper();
            }
            break;
        case 2:
            // ignore
            break;
        case 3:
            if (shareEnabled) {
                final Intent chooser = createShareChooser(index);
                if (chooser != null)
                    startActivity(chooser);
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Receives every wallpaper-changed broadcast but shows the success toast only while
     * wallpaperPending is true. It then clears the flag, so one toast appears for each direct
     * setStream call.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Only the direct WallpaperManager paths set this flag, and they reset it on IOException. The
     * chooser path leaves it untouched, so a wallpaper set through another app shows no toast
     * here.
     */
    private boolean wallpaperPending = false;

    private void applyWallpaper(int index) {
        if (wallpaperEnabled) {
            // The direct stream path is used only below API 9 and only when the helper does not
            // force a chooser. All other cases copy the photo to shared storage and let the user
            // pick an app.
            boolean useLegacyWallpaperManager = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.forcesChooser();
            if (useLegacyWallpaperManager) {
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    try {
                        // Set before setStream so the flag is already true when the
                        // wallpaper-changed broadcast reaches the receiver.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoAssetPath);
                        try {
                            WallpaperManager.getInstance(Gallery174176_Content.this).setStream(is);
                        } finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery174176_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    final String photoAssetPath = getPhotoAssetPath(index);
                    if (photoAssetPath != "") {
                        final Uri photoUri = savePhotoForWallpaper(index, wallpaperEnabled);
                        final File file = new File(photoUri.getPath());
                        final String absolutePath = file.getAbsolutePath();
                        Uri uri = null;
                        final Cursor cursor = getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                                        MediaStore.Images.Media.DATA + "=? ",
                                        new String[]{absolutePath}, null);
                        // If the media store already indexes that path, its _ID gives a URI such
                        // as EXTERNAL_CONTENT_URI/42. Otherwise, if the file exists, a row with
                        // just the path is inserted. If neither holds, uri stays null and nothing
                        // is launched.
                        if (cursor != null && cursor.moveToFirst()) {
                            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null)
                            cursor.close();
                        if (uri != null) {
                            // ACTION_ATTACH_DATA with an image type asks the user to pick an app
                            // that uses the image, for example as a wallpaper. The flags let that
                            // app read and write the media-store entry.
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException anfe1) {
                                if (WallpaperHelper.handlesMissingChooser()) {
                                    WallpaperHelper.onMissingChooser(this);
                                } else {
                                    try {
                                        if (photoAssetPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(photoAssetPath);
                                                try {
                                                    WallpaperManager.getInstance(Gallery174176_Content.this).setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            }
                                            catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery174176_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFileUri(String path, String prefix, String suffix) {
        File outFile;
        int curr = 0;
        String currKey = prefix + suffix;
        outFile = new File(path, currKey);
        while (outFile.exists()) {
            curr++;
            currKey = prefix + curr + suffix;
            outFile = new File(path, currKey);
        }
        return "file://" + path + File.separator + currKey;
    }

    /**
     * Copies the descriptor's bytes into outFile in 8 KB buffered chunks and closes both streams
     * in finally. IOExceptions are logged and rethrown so the caller can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor afd, File outFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buf = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
            int c;
            while ((c = inputStream.read(buf)) != -1)
                outputStream.write(buf, 0, c);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    private Uri savePhotoForWallpaper(int index, boolean wallpaperMode) {
        File directory;
        String photoAssetPath = getPhotoAssetPath(index);
        if (photoAssetPath != "") {
            Uri assetUri = null;
            assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                String suffix = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // In wallpaper mode the base name becomes "wallpaper" and the original extension
                // is kept, so ".../photo3.png" becomes wallpaper.png or a numbered variant. In
                // other modes the original file name is kept.
                if (wallpaperMode) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        suffix = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        suffix = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    suffix = ".jpg";
                }
                // From API 8 the public Pictures directory comes from the platform. Older builds
                // build the same path by hand under the external storage root, and both end in the
                // same subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Batik Wallpaper HD");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Batik Wallpaper HD");
                }
                // Creates the whole folder chain the first time a photo is saved.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String path = directory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri(path, lastPathSegment, suffix);
                }
                File externalFile = null;
                Uri externalFileUri = null;
                if (path != null) {
                    externalFileUri = Uri.parse(path);
                    if (externalFileUri != null) {
                        final String eFilePath = externalFileUri.getPath();
                        externalFile = new File(eFilePath);
                    }
                }
                if (externalFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK. Otherwise it throws, and the catch below, as for a failed copy,
                        // deletes what was written and shows the failure toast.
                        final AssetFileDescriptor afd = getResources().getAssets().openFd(photoAssetPath);
                        copyAsset(afd, externalFile);
                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, so the lookup in applyWallpaper can miss the file, in
                        // which case applyWallpaper inserts a row itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, externalFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        externalFile.delete();
                        Toast.makeText(Gallery174176_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return externalFileUri;
            }
        }

        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Sets the caption state again from the saved bundle before the superclass restores
            // view state, with the same default of true.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The page count is the length of the photo-file array. getItem reads the title and caption
     * arrays at the same index, so both must have at least as many entries as the file array.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to a weak reference to its fragment. An entry is replaced on each
         * instantiateItem and its referent cleared on destroyItem. The weak references do not keep
         * destroyed pages alive, and the caption toggle reads this map to reach live pages.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery174176_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            final Resources resources = getResources();
            if (resources != null) {
                final String basePath = "Gallery174176/gallery_838997_724619_174176";
                final String[] photoFiles = resources.getStringArray(R.array.Gallery174176_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery174176_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery174176_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Page i gets the full asset path, its title and its caption, the caption
                    // state at creation time, and the activity's shared Glide RequestManager.
                    return PhotoViewerFragment.newInstance(basePath + "/" + photoFiles[i], photoTitles[i], photoCaptions[i], captionsVisible, imageLoader);
                }
            }
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            // The map entry remains, but its referent is now null, so the caption loop skips this
            // destroyed page.
            if (ref != null) ref.clear();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position or creates
            // one through getItem. Whichever it is, it becomes the tracked reference for the
            // position.
            Object obj = super.instantiateItem(container, position);
            PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
            if (fragment != null) {
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) ref.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // The type label for analytics, alongside the title from getActivityTitleForAnalytics.
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        // This and the lifecycle overrides below only delegate to the superclass.
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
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
    public void onBackPressed() {
        super.onBackPressed();
    }

}
