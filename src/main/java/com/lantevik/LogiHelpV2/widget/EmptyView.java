/*
 * A bare View subclass that adds nothing beyond the single-context constructor.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.view.View;

public class EmptyView extends View {
	public EmptyView(Context context) {
		super(context);
	}
}
