/*
 * Builds key strings by prefixing a StationRole's key, e.g. Start gives "StartStationDistance" and
 * NextDest gives "NextDestStationPosX".
 */
package com.lantevik.LogiHelpV2.support;

public class StationKeys {

	public static final String getDistanceKey(StationRole role) {
		return role.key+"StationDistance";
	}
	public static final String getNameKey(StationRole role) {
		return role.key+"StationName";
	}
	public static final String getPosXKey(StationRole role) {
		return role.key+"StationPosX";
	}
	public static final String getPosYKey(StationRole role) {
		return role.key+"StationPosY";
	}

}
