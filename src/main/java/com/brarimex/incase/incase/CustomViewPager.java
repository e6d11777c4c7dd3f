/*
 * A ViewPager with no behaviour of its own; its two constructors pass straight through, so it can
 * be made in code or inflated from XML.
 */
package com.brarimex.incase.incase;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/*
 * The pager of saved devices in scan_main.xml (device_viewpager).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
