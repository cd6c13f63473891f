package com.lantevik.LogiHelpV2.app.fragment;

/**
 * Holds no state. Instances do not differ by name or class.
 */
public class FragmentInfo {
	public FragmentInfo(String name, Class<?> fragmentClass) {
		// arguments are not retained
	}
}
