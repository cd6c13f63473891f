/*
 * Sorts ParamMap rows by ascending integer ShuttleDistance, nearest first.
 */
package com.lantevik.LogiHelpV2.support;

import app.codec.ParamMap;

import java.util.Comparator;

public class ShuttleDistanceComparator implements Comparator<ParamMap> {

	@Override
	public int compare(ParamMap r1, ParamMap r2) {
		int nDist1 = r1.getInt("ShuttleDistance");
		int nDist2 = r2.getInt("ShuttleDistance");
		// Explicit comparisons avoid the overflow that nDist1 - nDist2 would hit for far-apart
		// values.
		return (nDist1<nDist2) ? -1 : (nDist1>nDist2) ? 1 : 0;
	}

}
