/*
 * Each role's key string prefixes the key names built in StationKeys.
 */
package com.lantevik.LogiHelpV2.support;

public enum StationRole {
	Start("Start"),
	Dest("Dest"),
	NextDest("NextDest"),
	Near("Near");
	
	String key;
	
	private StationRole(String key){
		this.key = key;
	}
}
