/*
 * Answers both device-quirk questions with false and, when asked, sends ACTION_SET_WALLPAPER so
 * the system picker opens.
 */
package com.mivorio.dev724619.app838997;

import android.app.Activity;
import android.content.Intent;

/**
 * Device quirks of setting a wallpaper. No supported device forces the chooser or handles a
 * missing chooser itself.
 */
public final class WallpaperHelper {

    public static boolean forcesChooser() {
        return false;
    }

    public static boolean handlesMissingChooser() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void onMissingChooser(Activity activity) {
        // startActivity throws ActivityNotFoundException when no activity handles this action, and
        // this method does not catch it.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
