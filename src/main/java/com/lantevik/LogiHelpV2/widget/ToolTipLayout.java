/*
 * A RelativeLayout that, after its normal layout pass, moves each registered tooltip next to its
 * anchor view. For each holder it takes the anchor's screen position relative to this layout and
 * shifts it by the slot's gravity, placing the tooltip above, below, left or right of the anchor.
 * It then centres the tooltip on the anchor along the other axis.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToolTipLayout extends RelativeLayout
{
	/**
	 * Read only in onLayout: getView supplies the anchor and may be null, and getRootView and
	 * getOwner are the views that get repositioned.
	 */
	private List<WidgetHolder> tooltips;
	
    public ToolTipLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ToolTipLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        tooltips = new ArrayList<WidgetHolder>();
        new HashMap<>();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        super.onLayout(changed, l, t, r, b);
        int[] layoutPos = new int[2];
        this.getLocationOnScreen(layoutPos);

        for (WidgetHolder tip : tooltips)
        {
            int tipPos[] = new int[2];
            if (tip.getView() != null)
            {
                tip.getView().getLocationOnScreen(tipPos);
            }
            else
            {
                // With no anchor, half of this layout's screen position is used as the origin, and
                // the anchor size counts as zero below.
                tipPos[0] = layoutPos[0] / 2;
                tipPos[1] = layoutPos[1] / 2;
            }

            int offsetX = tipPos[0] - layoutPos[0];
            int offsetY = tipPos[1] - layoutPos[1];

            // Vertical gravity is tested first, so a slot with both vertical and horizontal bits
            // goes above or below. TOP shifts up by the tooltip box's height so the box ends at
            // the anchor's top, and BOTTOM shifts down past the anchor.
            if ((tip.getSlot() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP)
            {
                offsetY -= tip.getRootView().getHeight();
            }
            else if ((tip.getSlot() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
            {
                if (tip.getView() != null)
                    offsetY += tip.getView().getHeight();
            }
            else if ((tip.getSlot() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT)
            {
                offsetX -= tip.getRootView().getWidth();
            }
            else if ((tip.getSlot() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT)
            {
                if (tip.getView() != null)
                    offsetX += tip.getView().getWidth();
            }

            View tipView = tip.getOwner();

            // Slots above or below centre the owner horizontally on the anchor. For example, an
            // anchor at x 100 with width 80 and an owner of width 40 give x = 100 + 40 - 20 = 120.
            if (Gravity.isVertical(tip.getSlot()))
            {
                int anchorWidth = tip.getView() != null ? tip.getView().getWidth() : 0;
                tipView.setX(offsetX + anchorWidth / 2 - tipView.getWidth() / 2);
                tip.getRootView().setY(offsetY);
            }
            else
            {
                int anchorHeight = tip.getView() != null ? tip.getView().getHeight() : 0;
                // Side slots centre the box vertically on the anchor, then centre the owner
                // vertically inside the box.
                int adjustY = offsetY + (anchorHeight / 2 - tip.getRootView().getHeight() / 2);
                tip.getRootView().setY(adjustY);
                tip.getRootView().setX(offsetX);
                tip.getOwner().setY(tip.getRootView().getHeight() / 2 - tip.getOwner().getHeight() / 2);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
