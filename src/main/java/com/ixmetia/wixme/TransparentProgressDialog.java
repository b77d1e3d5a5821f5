/*
 * A dialog with no title, a transparent background and one image, centred horizontally. The image
 * spins around its centre for as long as the dialog is shown. It cannot be cancelled by the user,
 * so the caller must dismiss it.
 */
package com.ixmetia.wixme;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A borderless progress dialog: one spinning image.
 */
public class TransparentProgressDialog extends Dialog {

	private ImageView iv;

	public TransparentProgressDialog(Context context, int resourceIdOfImage) {
		super(context);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent background leaves only the image visible, with no dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL;
		// Back presses and outside touches do not close it; only a call to dismiss does.
		setCancelable(false);

		LinearLayout layout = new LinearLayout(context);
		iv = new ImageView(context);
		iv.setImageResource(resourceIdOfImage);
		layout.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	@Override
	public void show() {
		super.show();
		// A pivot of 0.5 relative to the view itself puts the rotation point at the image's
		// centre, so it turns in place.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		// One full turn every 3000 ms; with the linear interpolator and infinite repeats the speed
		// is constant and never stops.
		anim.setDuration(3000);
		// Started in show rather than in the constructor, so every show begins a fresh animation
		// on the image.
		iv.startAnimation(anim);
	}
}
