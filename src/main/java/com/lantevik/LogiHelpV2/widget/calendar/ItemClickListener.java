/*
 * Callback that receives the clicked item's position and its view.
 */
package com.lantevik.LogiHelpV2.widget.calendar;

import android.view.View;

public interface ItemClickListener {
    public void onItemClick(int position, View view);
}
