/*
 * Holds a view by weak reference, so the view may be collected, together with an owning EmptyView,
 * a slot number and a root view.
 */
package com.lantevik.LogiHelpV2.widget;

import android.view.View;

import java.lang.ref.WeakReference;

public class WidgetHolder {
	private WeakReference<View> viewRef;
	private EmptyView owner;
	private int slot;
	private View rootView;

	public View getView() {
		return viewRef != null ? viewRef.get() : null;
	}

	public int getSlot() {
		return slot;
	}

	public EmptyView getOwner() {
		return owner;
	}

	public View getRootView() {
		return rootView;
	}

}
