/*
 * Draws a count badge over another view. The constructor swaps the target in its parent for a
 * FrameLayout that holds the target and the badge, and applyLayout places the badge in that frame
 * by its position and margins. The badge starts hidden and appears only after show().
 */
package com.ixmetia.wixme.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge drawn over a target view: the target is wrapped in a frame that holds both.
 */
public class BadgeView extends TextView {

	/**
	 * Any value other than these three falls to the top-right placement in applyLayout.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_CENTER = 5;

	private final GradientDrawable background = new GradientDrawable();
	private int badgePosition = POSITION_TOP_RIGHT;
	private int marginHorizontal, marginVertical;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// The radius is in pixels, so the badge's roundness does not scale with screen density.
		background.setCornerRadius(12);
		setBadgeBackgroundColor(Color.RED);
		// Hidden until show() is called.
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		// A target without a parent gets no frame, so the badge is attached nowhere until the
		// caller adds it.
		if (parent != null) {
			// put a frame holding the target and the badge where the target was
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			// The target must leave its parent first, since a view can have only one parent and
			// addView would otherwise throw.
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			// The frame takes the target's index and layout params, so its siblings keep their
			// order and the target keeps its size rules.
			parent.addView(container, index, params);
			container.addView(target);
			container.addView(this);
		}
		// Needed once here, because the setters only re-apply the layout when they are called.
		applyLayout();
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
		setBackground(background);
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyLayout();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		marginHorizontal = horizontal;
		marginVertical = vertical;
		applyLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyLayout() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
		}
		// The same margin goes on both sides of each axis, which moves a corner badge in from the
		// edges it touches.
		lp.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
		setLayoutParams(lp);
	}
}
