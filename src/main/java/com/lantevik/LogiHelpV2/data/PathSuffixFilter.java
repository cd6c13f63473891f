/*
 * Accepts a file when its path ends with any of the given patterns, ignoring ASCII letter case.
 * The constructor turns the patterns into char arrays once, and accept checks them in order.
 */
package com.lantevik.LogiHelpV2.data;

import java.io.File;
import java.io.FileFilter;

public class PathSuffixFilter implements FileFilter {
	
	private char[][] patterns;
	
	public PathSuffixFilter(String[] _patterns) {
		patterns = new char[_patterns.length][];
		for(int i = _patterns.length-1; i >= 0; --i)
			patterns[i] = _patterns[i].toCharArray();
	}

	@Override
	public boolean accept(File pathname) {
		final char[] path = pathname.getPath().toCharArray();
		for(char[] pattern : patterns) {
			if(pattern.length <= path.length) {
				// n runs from the pattern's last index down to 0, pairing path[nPath-n] with
				// pattern[nPattern-n]. OR-ing 0x20 folds ASCII upper case into lower, so 'G'
				// (0x47) and 'g' (0x67) both become 0x67.
				int nPath = path.length-1, nPattern = pattern.length-1, n = nPattern;
				// case-insensitive comparison of the path's tail with the pattern
				for(; n >= 0; --n)
					if((path[nPath-n] | 0x20) != (pattern[nPattern-n] | 0x20))
						break;
				// n drops below 0 only when every character matched, so an empty pattern accepts
				// any path.
				if(n < 0)
					return true;
			}
		}
		return false;
	}
}
