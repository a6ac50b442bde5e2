/*
 * Provides the shared onCreate and Up handling for the app's activities, driven by the abstract
 * hooks each subclass fills in. onCreate applies the detail theme overlay, inflates the subclass's
 * layout, then installs the toolbar as the action bar and turns on the Up arrow when the subclass
 * says a parent is reachable. Pressing Up asks ParentHelper for the first listed parent that is a
 * registered activity of this app. It then starts that parent over a cleared stack and finishes
 * the current activity.
 */
package com.mivorio.dev724619.app838997;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's activities. Subclasses give the layout, the toolbar, the theme overlay and the
 * parent activities; this class joins them in onCreate and handles Up.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Stays null when isToolbarEnabled is false, which is what setToolbarTitle checks before
     * touching the action bar.
     */
    private Toolbar toolbar;

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * The theme overlay that detail activities apply over the app's theme.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay must be in the theme before any view is inflated.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The subclass's layout must be in place before the toolbar lookup below, or findViewById
        // returns null.
        setContentView();

        if (isToolbarEnabled()) {
            toolbar = findViewById(R.id.toolbar);
            // After this call getSupportActionBar returns an action bar backed by this toolbar, so
            // the calls below and in setToolbarTitle can use it.
            setSupportActionBar(toolbar);
            if (isParentReachable()) {
                // Only shows the arrow; where Up goes is decided later, in onOptionsItemSelected.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected void setToolbarTitle(int titleResId) {
        if (toolbar != null) {
            getSupportActionBar().setTitle(titleResId);
        }
    }

    /**
     * Called by the ad layer when the ads of this screen may be loaded.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            String parent = ParentHelper.findParentClassName(this);
            if (parent != null) {
                Intent intent = new Intent().setClassName(this, parent);
                // CLEAR_TOP drops everything above an existing instance of the parent in the task,
                // so repeated Up presses do not grow the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        // With no reachable parent, or for any other item, the default handling applies.
        return super.onOptionsItemSelected(item);
    }

    public static class ParentHelper {

        /**
         * Same test the base class uses for Up: true exactly when findParentClassName finds a
         * name.
         */
        public boolean isParentReachable(MivorioActivity activity, String style) {
            return findParentClassName(activity) != null;
        }

        /**
         * Returns the first of the activity's parent class names that is an activity of this
         * app, or null when none is.
         */
        static String findParentClassName(MivorioActivity activity) {
            // A null or empty array both end in the null return below.
            String[] names = activity.getParentClassNamesArray();
            if (names != null) {
                for (String name : names) {
                    try {
                        // Example: for names {"Missing",
                        // "com.mivorio.dev724619.app838997.MainActivity"}, the first lookup throws
                        // NameNotFoundException and the second succeeds, so the second name is
                        // returned; names must be full class names because ComponentName pairs
                        // them with this app's package as given.
                        activity.getPackageManager().getActivityInfo(new ComponentName(activity, name), 0);
                        return name;
                    } catch (PackageManager.NameNotFoundException e) {
                        // Not an activity of this app: try the next one.
                    }
                }
            }
            return null;
        }
    }
}
