/*
 * Splits touches on a button into a tap and a repeating hold, driven by one self-posting runnable
 * that a press schedules and its release or cancel removes.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

/**
 * A tap calls onLongPressed. Holding past the long-press timeout calls onShortcutLongPressed, then
 * again every 100 ms until release, and the release after a hold is no tap. A disabled button
 * does neither.
 */
public class LongPressedButton extends Button {
	private OnLongPressListener listener = null;
	/**
	 * Set once the repeat fires during the current press; performClick reads it to tell a release
	 * after a hold from a tap.
	 */
	private boolean repeated = false;

	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			repeated = true;
			if (listener != null) listener.onShortcutLongPressed(LongPressedButton.this);
			// Reposting itself keeps the hold firing every 100 ms until removeCallbacks on up or
			// cancel stops it.
			postDelayed(this, 100);
		}
	};

	public LongPressedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && isEnabled()) {
			repeated = false;
			// Each press clears the flag, so a release before the timeout leaves it false and
			// counts as a tap.
			postDelayed(repeat, ViewConfiguration.getLongPressTimeout());
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(repeat);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (!repeated && listener != null) listener.onLongPressed(this);
		// Cleared here too, so the next click is a tap unless a new hold sets it.
		repeated = false;
		return handled;
	}

	public interface OnLongPressListener {
		public void onLongPressed(View v);

		public void onShortcutLongPressed(View v);
	}
}
