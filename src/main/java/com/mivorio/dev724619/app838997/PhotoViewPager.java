/*
 * A ViewPager that can be inflated from layout XML and adds only a package-visible activeView
 * field, which nothing in this class sets or reads.
 */
package com.mivorio.dev724619.app838997;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The galleries' pager (id pager in photo_main).
 */
public class PhotoViewPager extends ViewPager {

    View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
