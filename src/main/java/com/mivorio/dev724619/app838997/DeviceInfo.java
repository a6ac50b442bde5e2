/*
 * Reports whether Build.MANUFACTURER is Amazon, compared without regard to case, which decides
 * whether wallpaper options are offered.
 */
package com.mivorio.dev724619.app838997;

import android.os.Build;

public final class DeviceInfo {

    /**
     * Amazon devices' launchers take no wallpaper from apps.
     */
    public static boolean isWallpaperUnsupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
