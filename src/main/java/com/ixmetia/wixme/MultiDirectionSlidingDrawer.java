package com.ixmetia.wixme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The side-menu drawer: a handle and the menu list as its content, opened and closed
 * by the handle or, from the menu, with {@link #animateClose()}.
 */
@SuppressWarnings("deprecation")
public class MultiDirectionSlidingDrawer extends SlidingDrawer {

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
