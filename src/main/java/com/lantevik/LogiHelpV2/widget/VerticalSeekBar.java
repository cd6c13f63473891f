/*
 * A BaseSeekBar subclass that forwards its progress and tracking callbacks to one optional
 * listener. The listener gets getProgress() rather than the float percent. With no listener set,
 * only progress changes reach the base class; start and stop tracking do nothing.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends BaseSeekBar
{
	private OnProgressChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	void onProgressChanged(float percent, boolean fromUser)
	{
		super.onProgressChanged(percent, fromUser);
		if (listener != null)
		{
			listener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	@Override
	void onStartTrackingTouch()
	{
		if (listener != null)
		{
			listener.onStartTrackingTouch(this);
		}
	}

	@Override
	void onStopTrackingTouch()
	{
		if (listener != null)
		{
			listener.onStopTrackingTouch(this);
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops all three callbacks.
	 */
	public void setOnSeekBarChangeListener(OnProgressChangeListener listener)
	{
		this.listener = listener;
	}

	public interface OnProgressChangeListener
	{
		public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		public void onStartTrackingTouch(VerticalSeekBar seekBar);

		public void onStopTrackingTouch(VerticalSeekBar seekBar);
	}
}
