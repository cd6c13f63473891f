package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Shrinks its text, down to 8sp, so that it fits the view's box. The size from the layout is the
 * largest it uses.
 */
public class AutoResizeTextView extends TextView {
	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int min = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		int max = (int) getTextSize();
		if (max > min) {
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, min, max, 1, TypedValue.COMPLEX_UNIT_PX);
		}
	}
}
