/*
 * A ScrollView that does not intercept touches whose raw screen position lies inside mapView, so
 * the map gets its own drags while touches elsewhere still scroll; with mapView unset it behaves
 * like a plain ScrollView.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewWithMap extends ScrollView
{
	public View mapView;

	public ScrollViewWithMap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private boolean isPointInView(float x, float y, View view)
	{
		int[] pos = { 0, 0 };
		view.getLocationOnScreen(pos);

		// Every edge is exclusive, so a touch exactly on the map's border counts as outside and
		// may start a scroll.
		return (pos[0] + view.getWidth() > x && pos[1] + view.getHeight() > y && pos[0] < x && pos[1] < y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (mapView == null)
			return super.onInterceptTouchEvent(ev);

		// Let touches on the map reach the map instead of scrolling
		if (isPointInView(ev.getRawX(), ev.getRawY(), mapView))
		{
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

}
