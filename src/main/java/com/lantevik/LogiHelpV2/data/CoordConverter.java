/*
 * Converts a Point in place with GaussKrugerConverter; toTmPoint and toGeoPoint use swapped source
 * and destination settings. The integer coordinates are divided by 1,000,000, converted, then
 * multiplied back and truncated toward zero, so a result of 127.1234567 is stored as 127123456.
 */
package com.lantevik.LogiHelpV2.data;

import app.codec.Point;

public class CoordConverter {
	public void toTmPoint(Point pt) {
		GaussKrugerConverter gk = new GaussKrugerConverter();
		gk.setSource(0, 0);
		gk.setDestination(1, 0);
		GaussKrugerConverter.CoordPair cp = new GaussKrugerConverter.CoordPair();
		gk.convert((double)pt.horizontal/1000000,
				(double)pt.vertical/1000000, cp);
		pt.horizontal = (int)(1000000*cp.first);
		pt.vertical = (int)(1000000*cp.second);
	}

	public void toGeoPoint(Point pt) {
		GaussKrugerConverter gk = new GaussKrugerConverter();
		gk.setSource(1, 0);
		gk.setDestination(0, 0);
		GaussKrugerConverter.CoordPair cp = new GaussKrugerConverter.CoordPair();
		gk.convert((double)pt.horizontal/1000000,
				(double)pt.vertical/1000000, cp);
		pt.horizontal = (int)(1000000*cp.first);
		pt.vertical = (int)(1000000*cp.second);
	}
}
