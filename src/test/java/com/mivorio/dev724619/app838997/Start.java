/*
 * Runs one activity as the program's start under Robolectric. It takes the launcher intent, or
 * builds one from the activity and index system properties, then starts the activity and settles
 * the screen. For a gallery it prints the action-bar title and the shown page's title and caption;
 * for the list screen it prints the title and every row. It then draws the decor view into a
 * bitmap with native graphics and writes it out as a PNG.
 */
package com.mivorio.dev724619.app838997;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric, which stands for Android here (README): starts the
 * launcher activity, or the one named by -Dactivity with -Dindex as its index_position extra, lets
 * the pages load, prints what the screen shows and saves a PNG of the window as
 * target/screen.png. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        // Empty means the property was not given, and the launcher intent is kept.
        String name = System.getProperty("activity", "");
        if (!name.isEmpty()) {
            // Example: -Dactivity=Gallery174174_Content gives the class
            // com.mivorio.dev724619.app838997.Gallery174174_Content in this package.
            intent = new Intent().setClassName(packageName, packageName + "." + name);
            String index = System.getProperty("index", "");
            if (!index.isEmpty()) {
                // Integer.parseInt throws NumberFormatException for a non-numeric -Dindex, ending
                // the run.
                intent.putExtra("index_position", Integer.parseInt(index));
            }
        }
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        Screens.settle();

        // The galleries extend AppCompatActivity through MivorioActivity; the else branch assumes
        // the ListActivity start screen and fails with ClassCastException for anything else.
        if (activity instanceof AppCompatActivity) {
            System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            Screens.PhotoPage page = Screens.shown((FragmentActivity) activity);
            System.out.println("Page title: " + page.title());
            System.out.println("Caption: " + page.caption().getText()
                    + (page.caption().getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        } else {
            System.out.println("Title: " + activity.getTitle());
            ListView list = ((android.app.ListActivity) activity).getListView();
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("- " + list.getItemAtPosition(i));
            }
        }

        View window = activity.getWindow().getDecorView();
        // Uses the size the decor view was laid out at; Bitmap.createBitmap throws
        // IllegalArgumentException if either is 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory; a missing target folder makes FileOutputStream throw
        // FileNotFoundException.
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
