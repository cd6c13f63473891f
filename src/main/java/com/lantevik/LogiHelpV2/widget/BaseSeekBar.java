package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched bottom to top. Subclasses get the progress and tracking callbacks
 * through the package hooks below; fromUser is true for changes made by touch.
 */
public class BaseSeekBar extends SeekBar {
	private boolean tracking = false;

	public BaseSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				BaseSeekBar.this.onProgressChanged(getMax() > 0 ? (float) progress / getMax() : 0f, fromUser || tracking);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * scale is the progress as a fraction of max, 0 to 1.
	 */
	void onProgressChanged(float scale, boolean fromUser) {
	}

	void onStartTrackingTouch() {
	}

	void onStopTrackingTouch() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			tracking = true;
			onStartTrackingTouch();
		}
		if (action != MotionEvent.ACTION_CANCEL) {
			// Rotated, the start padding (left) is at the bottom and the end padding at the top.
			int span = getHeight() - getPaddingLeft() - getPaddingRight();
			float y = Math.max(0, Math.min(span, event.getY() - getPaddingRight()));
			setProgress(span > 0 ? getMax() - Math.round(getMax() * y / span) : 0);
			// Moves the thumb to the new progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			tracking = false;
			onStopTrackingTouch();
		}
		return true;
	}
}
