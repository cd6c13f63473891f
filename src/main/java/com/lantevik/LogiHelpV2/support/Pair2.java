/*
 * Immutable pair with value equality: two pairs are equal when their classes match and each
 * component is equal or both are null. An exception thrown by a component's equals is logged and
 * counts as not equal.
 */
package com.lantevik.LogiHelpV2.support;

import app.codec.AppLog;

public final class Pair2<A, B> {

	public final A first;
	public final B second;

	public Pair2(A a, B b) {
		first = a;
		second = b;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if (obj == null || obj.getClass() != getClass())
				return false;
			Pair2 other = (Pair2) obj;
			return ((first == null) ? (other.first == null) : first.equals(other.first))
			&& ((second == null) ? (other.second == null) : second.equals(other.second));
		}
		catch(Exception e) {
			AppLog.logException(e);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the hashes as first + 31 * second, with null counting as 0. Hashes 3 and 2 give
		// 3 + 62 = 65, while the swapped pair gives 2 + 93 = 95, so order matters.
		return ((first == null) ? 0 : first.hashCode()) + 31 * ((second == null) ? 0 : second.hashCode());
	}
}
