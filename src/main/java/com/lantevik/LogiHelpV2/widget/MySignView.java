/*
 * Records finger strokes as a list of points and paints them as line segments over an optional
 * background bitmap on a white canvas. onTouchEvent appends a pen-down point on ACTION_DOWN and a
 * continuation point on each ACTION_MOVE. onDraw joins each continuation point to the point before
 * it. clear and setBitmap drop the recorded points and replace the background, so the next drawing
 * starts fresh over the new image.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MySignView
    extends View
{
    /**
     * Pen index stored in every new point; it must stay within 0-2 because onDraw indexes
     * penPaints with it.
     */
    int penIndex = 0;

    Paint penPaints[] = new Paint[3];

    /**
     * Stroke points in touch order; a point with penDown set starts a new stroke, so no segment is
     * drawn from the point before it.
     */
    ArrayList<SignPoint> points;
    private Bitmap backBitmap = null;
    
    /**
     * One touch sample: its position in view pixels, whether it begins a stroke, and the pen index
     * that colours the segment ending at it.
     */
    public class SignPoint
    {
        int posX;
        int posY;
        
        boolean penDown = false;
        int pen;
        
        public SignPoint(int x, int y, boolean pd, int p) 
        {
            posX = x;
            posY = y;
            penDown = pd;
            pen = p;
        }
    }

    public MySignView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPens();
    }

    public void clear()
    {
        points.clear();
        // The new background is a blank transparent bitmap the size of the view, so the white fill
        // from onDraw shows through it.
        backBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        invalidate();
    }

    public void setBitmap(Bitmap bitmap)
    {
        points.clear();
        // A mutable copy is kept, so later drawing on the view's background never touches the
        // caller's bitmap.
        backBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    public void initPens()
    {
        // The point list is created here, so clear and setBitmap depend on initPens having run,
        // which the constructor ensures.
        points = new ArrayList<SignPoint>();
        
        Paint p1 = new Paint();
        p1.setColor(Color.BLACK);
        p1.setStrokeWidth(10f);
        p1.setAntiAlias(true);

        Paint p2 = new Paint();
        p2.setColor(Color.BLUE);
        p2.setStrokeWidth(5f);
        p2.setAntiAlias(true);
        
        Paint p3 = new Paint();
        p3.setColor(Color.YELLOW);
        p3.setStrokeWidth(5f);
        p3.setAntiAlias(true);
        
        penPaints[0] = p1;
        penPaints[1] = p2;
        penPaints[2] = p3;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.WHITE);

        if (backBitmap != null)
        {
            canvas.drawBitmap(backBitmap, 0, 0, null);
        }
        
        // A point that is not a pen-down continues the stroke from the previous point
        for (int i = 0; i < points.size(); i++)
        {
            if (!points.get(i).penDown) 
            {
                // For example, points A (down), B and C give the segments A-B and B-C, each drawn
                // with the pen of its end point.
                canvas.drawLine(points.get(i - 1).posX, points.get(i - 1).posY, points.get(i).posX, points.get(i).posY, penPaints[points.get(i).pen]);
            }
        }
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int tx = (int) event.getX();
        int ty = (int) event.getY();
        
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                {
                    // A press only records the stroke start and draws nothing, so no invalidate is
                    // needed until a move adds a segment.
                    SignPoint spoint = new SignPoint(tx, ty, true, penIndex);
                    points.add(spoint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                {
                    SignPoint spoint = new SignPoint(tx, ty, false, penIndex);
                    points.add(spoint);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        
        // Returning true claims the gesture, so the following MOVE events keep arriving at this
        // view.
        return true;
    }
}
