/*
 * Fills a ListActivity with the two gallery titles and, on a tap, starts the gallery activity at
 * the same position in GALLERIES. The titles array and GALLERIES are matched by index, so a
 * gallery added to one must go into the other at the same place.
 */
package com.mivorio.dev724619.app838997;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: the galleries by their titles. A tap opens that gallery.
 */
public class MainActivity extends ListActivity {

    private static final Class<?>[] GALLERIES = {Gallery174174_Content.class, Gallery174176_Content.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = {getString(R.string.Gallery174174_activity_title),
                getString(R.string.Gallery174176_activity_title)};
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Indexes GALLERIES by the row tapped; with more titles than classes this would throw
        // ArrayIndexOutOfBoundsException.
        startActivity(new Intent(this, GALLERIES[position]));
    }
}
