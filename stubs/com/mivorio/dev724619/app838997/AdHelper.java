/*
 * Stand-in for the ad network, which is not rebuilt here: it serves no ad and hides the ad slot.
 */
package com.mivorio.dev724619.app838997;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev724619.app838997.ads.AdLocation;

public final class AdHelper {

    public static void loadAd(Activity activity, LinearLayout adLayout, AdLocation location) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
