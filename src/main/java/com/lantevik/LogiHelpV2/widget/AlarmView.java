package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The bell icon of the message popup. refresh() rings it again from the start.
 */
public class AlarmView extends ImageView {
	public AlarmView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refresh() {
		// Swings 15 degrees each way about the top centre, 10 times in 1 s.
		RotateAnimation ring = new RotateAnimation(-15f, 15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
		ring.setDuration(100);
		ring.setRepeatCount(9);
		ring.setRepeatMode(Animation.REVERSE);
		clearAnimation();
		startAnimation(ring);
	}
}
