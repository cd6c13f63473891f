/*
 * Draws a horizontal shuttle track: a solid section with circles at both ends, a dashed section
 * running to a location icon on the right, station names below, distance labels above and a bus
 * icon. setShuttle stores the data map and schedules a redraw. Each onDraw resets the split
 * between the sections to a default, lets computeLayout move it based on measured label widths,
 * then paints everything from splitX and rightWidth. Type 1 shows start and destination names and
 * slides a side-view bus along the solid section by a progress rate; any other type shows the near
 * station, the distances to it and a front-view bus at the left end. Icons are decoded on attach
 * and recycled on detach, and any exception during drawing is logged and ends that frame.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.ParamMap;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.support.StationKeys;
import com.lantevik.LogiHelpV2.support.StationRole;

public class ShuttleView extends View
{
	private Context context;

	/**
	 * Shuttle record read by key; it stays null until setShuttle is called, and until then only
	 * the track, the circles and the location icon are drawn.
	 */
	private ParamMap shuttleData;
	/**
	 * Width of the dashed section on the right; the solid section gets what is left, rightWidth =
	 * trackWidth - splitX.
	 */
	private float splitX;
	/**
	 * Length of the solid section, which starts at linePadding on the left edge.
	 */
	private float rightWidth;
	/**
	 * Canvas width minus linePadding on both sides; set at the start of each onDraw before
	 * computeLayout reads it.
	 */
	private float trackWidth;

	private Bitmap leftIcon = null;
	private Bitmap frontIcon = null;
	private Bitmap locationIcon = null;

	public ShuttleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		loadIcons();
	}

	// Moves the split point so both distance labels fit, weighted by the two distances
	private void computeLayout()
	{
		try
		{
			// Type 1 keeps the default split that onDraw set before this call.
			int type = shuttleData.getInt("ShuttleType");
			if (type == 1)
				return;

			Resources res = context.getResources();

			float padding = res.getDimension(R.dimen.spv_padding);
			float linePadding = res.getDimension(R.dimen.spv_line_padding);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			int currentPosX = shuttleData.getInt("ShuttlePosX");
			int currentPosY = shuttleData.getInt("ShuttlePosY");

			StationRole roleNear = StationRole.Near;
			// Distance from the shuttle to the near station as given by GeoUtils.distanceBetween,
			// floored at 0 so that it can be used as a weight.
			int nearDistance = Math.max(GeoUtils.distanceBetween(currentPosX, currentPosY, shuttleData.getInt(StationKeys.getPosXKey(roleNear)), shuttleData.getInt(StationKeys.getPosYKey(roleNear))), 0);

			int distance2 = Math.max(shuttleData.getInt("ShuttleDistance"), 0);

			paint.setTextSize(res.getDimension(R.dimen.spv_text_distance_size));
			float dis1Width = paint.measureText(GeoUtils.formatMeters(nearDistance));
			paint.setTextSize(res.getDimension(R.dimen.spv_text_name_size));
			float name1Width = paint.measureText(shuttleData.getString(StationKeys.getNameKey(roleNear)));
			// w1 covers the front bus icon plus either the distance label or half the near
			// station's name, whichever needs more room.
			float w1 = dis1Width + padding * 4;
			float w2 = name1Width / 2 + padding * 2;
			w1 = frontIcon.getWidth() / 2.0f + Math.max(w1, w2);

			paint.setTextSize(res.getDimension(R.dimen.spv_text_distance_size));
			float dis2Width = paint.measureText(GeoUtils.formatMeters(distance2));
			paint.setTextSize(res.getDimension(R.dimen.spv_text_name_size));
			float name2Width = paint.measureText("내위치");
			// w2 must hold the second distance label or the two names that share this stretch.
			w2 = Math.max(dis2Width + padding * 4, (name1Width + name2Width) / 2 + padding * 2);
			
			// Each section gets at least max(w1, w2), and the remaining frontSpace is shared in
			// proportion to the distances. For example, a 700px track with a max of 150 leaves
			// 400; with nearDistance 100 and distance2 300, splitX = 150 + 400*300/400 = 450 and
			// rightWidth = 250.
			float frontSpace = trackWidth - Math.max(w1, w2) * 2;
			// Both distances at zero would divide by zero, so the track is halved. When the labels
			// cannot fit (frontSpace <= 0), splitX keeps the default from onDraw.
			if (nearDistance == 0 && distance2 == 0)
				splitX = trackWidth / 2;
			else if (frontSpace > 0)
				splitX = Math.max(w1, w2) + frontSpace * distance2 / (nearDistance + distance2);
			rightWidth = trackWidth - splitX;
		}
		catch (Exception ex)
		{
			AppLog.logException(ex);
		}
	}

	/**
	 * Decodes only the icons that are null, so the calls from the constructor and from
	 * onAttachedToWindow do not reload them, and a reattach after recycleIcons restores them.
	 */
	private void loadIcons()
	{
		Resources res = context.getResources();
		if (leftIcon == null)
			leftIcon = BitmapFactory.decodeResource(res, R.drawable.main_bus_left_icon);
		if (frontIcon == null)
			frontIcon = BitmapFactory.decodeResource(res, R.drawable.main_bus_front_icon);

		if (locationIcon == null)
			locationIcon = BitmapFactory.decodeResource(res, R.drawable.main_mylocation_icon);
	}

	/**
	 * Each icon is recycled and then nulled, so the null checks in onDraw skip drawing it until
	 * loadIcons runs again.
	 */
	private void recycleIcons()
	{
		if (leftIcon != null)
		{
			leftIcon.recycle();
			leftIcon = null;
		}

		if (frontIcon != null)
		{
			frontIcon.recycle();
			frontIcon = null;
		}

		if (locationIcon != null)
		{
			locationIcon.recycle();
			locationIcon = null;
		}

		System.gc();
	}

	@Override
	protected void onAttachedToWindow()
	{
		loadIcons();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		recycleIcons();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		try
		{
			Resources res = context.getResources();

			float padding = res.getDimension(R.dimen.spv_padding);
			float linePadding = res.getDimension(R.dimen.spv_line_padding);
			float stroke = res.getDimension(R.dimen.spv_stroke);
			float radious = res.getDimension(R.dimen.spv_radious);

			// Layout is rebuilt every frame. By default 3/7 of the track goes to the dashed part,
			// so a 700px track gives splitX 300 and rightWidth 400 before computeLayout adjusts
			// them.
			trackWidth = canvas.getWidth() - linePadding * 2;
			splitX = trackWidth * 3 / 7;
			rightWidth = trackWidth - splitX;

			computeLayout();

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);

			paint.setColor(res.getColor(R.color.spv_line_stroke));

			// Each line is drawn twice, first wider in the stroke colour and then in the line
			// colour on top, which leaves an outline spv_stroke wide on each side.
			paint.setStrokeWidth(res.getDimension(R.dimen.spv_line) + res.getDimension(R.dimen.spv_stroke) * 2);
			canvas.drawLine(linePadding + radious, canvas.getHeight() / 2, linePadding + radious + rightWidth - radious, canvas.getHeight() / 2, paint);

			paint.setColor(res.getColor(R.color.spv_line));
			paint.setStrokeWidth(res.getDimension(R.dimen.spv_line));
			canvas.drawLine(linePadding + radious, canvas.getHeight() / 2, linePadding + radious + rightWidth - radious, canvas.getHeight() / 2, paint);

			// The dashed section starts one dash offset after the solid section and stops the same
			// distance short of the location icon.
			float startX = linePadding + rightWidth + res.getDimension(R.dimen.spv_dash_offset);

			// Dashes are spv_dash_interval long, with gaps of spv_dash_offset.
			paint.setPathEffect(new DashPathEffect(new float[] { res.getDimension(R.dimen.spv_dash_interval), res.getDimension(R.dimen.spv_dash_offset) }, 0));
			Path path = new Path();
			path.moveTo(startX, canvas.getHeight() / 2);
			path.lineTo(canvas.getWidth() - linePadding - res.getDimension(R.dimen.spv_dash_offset) - (locationIcon != null ? locationIcon.getWidth() : 0), canvas.getHeight() / 2);

			paint.setColor(res.getColor(R.color.spv_dash_line_stroke));
			paint.setStrokeWidth(res.getDimension(R.dimen.spv_line) + res.getDimension(R.dimen.spv_stroke) * 2);
			canvas.drawPath(path, paint);

			paint.setColor(res.getColor(R.color.spv_dash_line));
			paint.setStrokeWidth(res.getDimension(R.dimen.spv_line));
			canvas.drawPath(path, paint);

			paint.setColor(res.getColor(R.color.spv_line));
			paint.setStyle(Paint.Style.FILL);
			// Both end circles of the solid section are filled and then outlined; the path effect
			// is cleared before the outline pass so the rings come out solid.
			canvas.drawCircle(linePadding, canvas.getHeight() / 2, radious, paint);
			canvas.drawCircle(linePadding + rightWidth - radious, canvas.getHeight() / 2, radious, paint);

			paint.setPathEffect(null);
			paint.setColor(res.getColor(R.color.spv_line_stroke));
			paint.setStrokeWidth(res.getDimension(R.dimen.spv_stroke));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(linePadding, canvas.getHeight() / 2, radious, paint);
			canvas.drawCircle(linePadding + rightWidth - radious, canvas.getHeight() / 2, radious, paint);

			if (locationIcon != null)
			{
				canvas.drawBitmap(locationIcon, canvas.getWidth() - linePadding - locationIcon.getWidth(), (canvas.getHeight() - locationIcon.getHeight()) / 2, null);
			}

			if (shuttleData != null)
			{
				int type = shuttleData.getInt("ShuttleType");
				String startName = "";
				String destName = "";
				String leftText = "";
				String rightText = "";
				int progress = 0;

				StationRole roleStart = StationRole.Start;
				StationRole roleDest = StationRole.Dest;
				StationRole roleNear = StationRole.Near;
				// Type 1 names both the start and the destination and shows the destination
				// distance; other types name only the near station and show its distance.
				if (type == 1)
					startName = shuttleData.getString(StationKeys.getNameKey(roleStart));
				destName = (type == 1 ? shuttleData.getString(StationKeys.getNameKey(roleDest)) : shuttleData.getString(StationKeys.getNameKey(roleNear)));
				leftText = GeoUtils.formatMeters((type == 1 ? shuttleData.getInt(StationKeys.getDistanceKey(roleDest)) : shuttleData.getInt(StationKeys.getDistanceKey(roleNear))));
				
				if (type != 1)
				{
					int posX = shuttleData.getInt("ShuttlePosX");
					int posY = shuttleData.getInt("ShuttlePosY");
					rightText = GeoUtils.formatDistanceBetween(posX, posY, shuttleData.getInt(StationKeys.getPosXKey(roleNear)), shuttleData.getInt(StationKeys.getPosYKey(roleNear)));
				}

				// Progress applies only to type 1; other types draw the front-view bus fixed at
				// the left end instead.
				progress = type == 1 ? shuttleData.getInt("ShuttlePosProgressRate") : 0;

				paint.setStyle(Paint.Style.FILL);
				paint.setColor(res.getColor(R.color.spv_text));

				float startWidth = 0;
				float startLeft = 0;
				if (startName != null && startName.length() > 0)
				{
					// Element [0] is drawn as the main name and a non-empty [1] as a smaller
					// second line under it, both starting at the same x.
					String[] startNames = AppUtils.splitParentheses(startName);

					paint.setTextSize(res.getDimension(R.dimen.spv_text_name_size));
					startWidth = paint.measureText(startNames[0]);
					// The name is centred under the left circle but never placed closer than
					// padding to the view's edge.
					startLeft = Math.max(linePadding + radious - startWidth / 2, padding);
					canvas.drawText(startNames[0], startLeft, canvas.getHeight() / 2.0f + padding + paint.getTextSize() + 1, paint);

					float addWidth = 0;
					if (startNames[1].length() > 0)
					{
						addWidth = paint.measureText(startNames[1]);
						float subPadding = res.getDimension(R.dimen.spv_sub_padding);
						float subTop = canvas.getHeight() / 2.0f + subPadding + paint.getTextSize() * 2 + 3;
						paint.setTextSize(res.getDimension(R.dimen.spv_sub_text_name_size));
						canvas.drawText(startNames[1], startLeft, subTop, paint);
					}
					// startWidth ends as the wider of the two lines, so the destination name is
					// pushed clear of both.
					startWidth = Math.max(startWidth, addWidth);
				}

				if (destName != null && destName.length() > 0)
				{
					String[] destNames = AppUtils.splitParentheses(destName);

					paint.setTextSize(res.getDimension(R.dimen.spv_text_name_size));
					float nameWidth = paint.measureText(destNames[0]);
					// The name is centred under the right end circle, or shifted right if it would
					// reach the start name.
					float destLeft = Math.max(startLeft + startWidth + padding, linePadding + rightWidth - radious - nameWidth / 2);
					canvas.drawText(destNames[0], destLeft, canvas.getHeight() / 2.0f + padding + paint.getTextSize() + 1, paint);

					if (destNames[1].length() > 0)
					{
						float subPadding = res.getDimension(R.dimen.spv_sub_padding);
						float subTop = canvas.getHeight() / 2.0f + subPadding + paint.getTextSize() * 2 + 3;
						paint.setTextSize(res.getDimension(R.dimen.spv_sub_text_name_size));
						canvas.drawText(destNames[1], destLeft, subTop, paint);
					}
				}

				paint.setTextSize(res.getDimension(R.dimen.spv_text_name_size));
				float myNameWidth = paint.measureText("내위치");
				canvas.drawText("내위치", canvas.getWidth() - linePadding - (locationIcon != null ? locationIcon.getWidth() / 2.0f : 0) - myNameWidth / 2, canvas.getHeight() / 2.0f + padding + paint.getTextSize() + 1, paint);

				if (leftText != null && leftText.length() > 0)
				{
					paint.setTextSize(res.getDimension(R.dimen.spv_text_distance_size));
					float distanceWidth = paint.measureText(leftText);
					// leftText is centred over the dashed section (width splitX); rightText below
					// is centred over the solid section (width rightWidth).
					float dLeft = linePadding + rightWidth + (splitX - distanceWidth) / 2;
					canvas.drawText(leftText, dLeft, canvas.getHeight() / 2.0f - padding, paint);
				}

				if (rightText != null && rightText.length() > 0)
				{
					paint.setTextSize(res.getDimension(R.dimen.spv_text_distance_size));
					float distanceWidth = paint.measureText(rightText);
					float dLeft = linePadding + (rightWidth - distanceWidth) / 2;
					canvas.drawText(rightText, dLeft, canvas.getHeight() / 2.0f - padding, paint);
				}

				if (type == 1 && leftIcon != null)
				{
					// The bus moves along the solid line by the progress rate (0-100)
					float iconTop = canvas.getHeight() / 2 - leftIcon.getHeight() - 5;
					float leftX = (linePadding + radious) - leftIcon.getWidth() / 2.0f;
					// For example, with rightWidth 400, radious 10 and progress 50 the icon moves
					// (400 - 20) * 50 / 100 = 190px. The min below stops it at the right circle
					// when the rate is over 100.
					float iconLeft = leftX + (rightWidth - radious * 2) * progress / 100;
					float iconRight = linePadding + rightWidth - radious - leftIcon.getWidth() / 2.0f;
					iconLeft = Math.min(iconLeft, iconRight);

					canvas.drawBitmap(leftIcon, iconLeft, iconTop, null);
				}
				else if (type != 1 && frontIcon != null)
				{
					float iconTop = canvas.getHeight() / 2 - frontIcon.getHeight() / 2.0f;
					float iconLeft = (linePadding + radious) - frontIcon.getWidth() / 2.0f;
					canvas.drawBitmap(frontIcon, iconLeft, iconTop, null);
				}
			}
		}
		catch (Exception ex)
		{
			AppLog.logException(ex);
		}
	}

	/**
	 * postInvalidate lets callers off the UI thread request the redraw; the synchronized lock
	 * covers only this assignment.
	 */
	public synchronized void setShuttle(ParamMap shuttle)
	{
		shuttleData = shuttle;
		postInvalidate();
	}

}
