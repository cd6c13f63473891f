/*
 * Draws a route as a vertical list of rows, one per station, each rowHeight tall. A row holds the
 * station name, a divider along its bottom edge and an arrow icon centred on the x position
 * routePadding. A route line joins each pair of neighbouring arrows. When the shuttle's start and
 * destination names match two neighbouring stations, a bus icon is placed between them according
 * to its progress percent. setStations and setShuttle replace the data and request a redraw, and
 * they are synchronized with onDraw. Bitmaps are decoded on construction and on attach, and
 * recycled on detach.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.support.StationKeys;
import com.lantevik.LogiHelpV2.support.StationRole;

import app.codec.AppLog;
import app.codec.ParamMap;

import java.util.ArrayList;

public class RouteView extends View {
	private Context context;

	/**
	 * Holds its own list, which setStations clears and refills, so later changes to the caller's
	 * list do not reach the drawing; the ParamMap objects themselves are shared.
	 */
	private ArrayList<ParamMap> stations = new ArrayList<ParamMap>();
	private ParamMap shuttle = null;

	private Bitmap busIcon = null;
	private Bitmap arrowIcon = null;
	private Paint routePaint = null;
	private Paint linePaint = null;
	private Paint textPaint = null;

	private float rowHeight = 0;
	private float routePadding = 0;
	private float textPadding = 0;

	public RouteView(Context context) {
		super(context);
		this.context = context;

		initPaints();
	}

	private void initPaints() {
		Resources res = context.getResources();

		// 노선 그리는 페인트
		routePaint = new Paint();
		routePaint.setAntiAlias(true);
		routePaint.setStyle(Paint.Style.STROKE);
		routePaint.setStrokeWidth(res.getDimension(R.dimen.rpv_route_line));
		routePaint.setColor(res.getColor(R.color.rpv_route));

		// 라인 그리는 페인트
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(res.getDimension(R.dimen.rpv_line));
		linePaint.setColor(res.getColor(R.color.rpv_line));

		// 텍스트 그리는 페인트
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(res.getColor(R.color.rpv_text));
		textPaint.setTextSize(res.getDimension(R.dimen.rpv_text_size));

		rowHeight = res.getDimension(R.dimen.rpv_row);

		routePadding = res.getDimension(R.dimen.rpv_route_padding);
		textPadding = res.getDimension(R.dimen.rpv_text_padding);

		loadBitmaps();
	}

	private void loadBitmaps() {
		Resources res = context.getResources();

		// The null checks let onAttachedToWindow decode again after a detach recycled the bitmaps,
		// without decoding twice on the first attach.
		if (arrowIcon == null) {
			arrowIcon = BitmapFactory.decodeResource(res, R.drawable.bus_route_arrow_icon);
		}
		if (busIcon == null) {
			busIcon = BitmapFactory.decodeResource(res, R.drawable.bus_route_bus_icon);
		}
	}

	private void recycleBitmaps() {
		if (arrowIcon != null) {
			arrowIcon.recycle();
			arrowIcon = null;
		}

		if (busIcon != null) {
			busIcon.recycle();
			busIcon = null;
		}

		System.gc();
	}

	public synchronized void setStations(ArrayList<ParamMap> stations, ParamMap shuttle) {
		this.stations.clear();
		// The stations argument must not be null; an empty list just clears the route.
		if (stations.size() > 0) {
			this.stations.addAll(stations);
		}
		this.shuttle = shuttle;

		// postInvalidate allows these setters to be called off the UI thread.
		postInvalidate();
	}

	public synchronized void setShuttle(ParamMap shuttle) {
		this.shuttle = shuttle;

		postInvalidate();
	}

	public float getRowHeight() {
		return rowHeight;
	}

	@Override
	protected void onAttachedToWindow() {
		loadBitmaps();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		recycleBitmaps();
		super.onDetachedFromWindow();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			// With no stations nothing is drawn, not even dividers.
			if (stations.size() == 0) {
				return;
			}

			Resources res = context.getResources();

			for (int i = 0; i < stations.size(); i++) {
				ParamMap station = stations.get(i);

				float drawTop = i * rowHeight;

				// 텍스트 그리기
				canvas.drawText(station.getString("StationName"), textPadding, drawTop + ((rowHeight + textPaint.getTextSize()) / 2), textPaint);

				// 라인 그리기
				float drawY = drawTop + rowHeight - (linePaint.getStrokeWidth() / 2);
				canvas.drawLine(0, drawY, canvas.getWidth(), drawY, linePaint);

				// 화살표 그리기
				float arrowLeft = routePadding - ((float) arrowIcon.getWidth() / 2);
				float arrowTop = drawTop + ((rowHeight - (float) arrowIcon.getHeight()) / 2);
				canvas.drawBitmap(arrowIcon, arrowLeft, arrowTop, null);

				if (i > 0) {
					int prevIdx = i - 1;
					float startX = routePadding;
					// The segment runs from the bottom of the previous arrow to the top of this
					// one: with a rowHeight of 60, an arrow height of 20 and i = 1, startY is 40
					// and stopY is 80.
					float startY = ((i - 1) * rowHeight) + ((rowHeight + arrowIcon.getHeight()) / 2);
					float stopX = routePadding;
					float stopY = drawTop + ((rowHeight - (float) arrowIcon.getHeight()) / 2);

					// 노선 그리기
					canvas.drawLine(startX, startY, stopX, stopY, routePaint);

					// 배차 아이콘 그리기
					if (shuttle != null) {
						ParamMap prevStation = stations.get(prevIdx);
						if (shuttle.getString(StationKeys.getNameKey(StationRole.Start)).equals(prevStation.getString("StationName")) && shuttle.getString(StationKeys.getNameKey(StationRole.Dest)).equals(station.getString("StationName"))) {
							// ShuttlePosProgressRate is read as a percentage of one row: with a
							// rowHeight of 60 and a rate of 50 this gives 30.
							startY = rowHeight * shuttle.getInt("ShuttlePosProgressRate") / 100;
							// Continuing the example with a bus height of 20 and i = 1, startY
							// becomes 0 + 20 + 30 = 50 and stopY becomes 80; at a rate of 100 both
							// are 80.
							startY = ((i - 1) * rowHeight) + ((rowHeight - (float) busIcon.getHeight()) / 2) + startY;
							stopY = drawTop + ((rowHeight - (float) busIcon.getHeight()) / 2);

							float busLeft = routePadding - ((float) busIcon.getWidth() / 2);
							// Math.min keeps the bus from going past the centred position in the
							// destination row when the rate goes above 100.
							float busTop = Math.min(startY, stopY);
							canvas.drawBitmap(busIcon, busLeft, busTop, null);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception stops drawing for this frame at that point and is only logged.
			AppLog.logException(e);
		}
	}
}
