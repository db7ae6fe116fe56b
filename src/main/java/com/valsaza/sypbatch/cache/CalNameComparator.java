/*
 * Orders calendar names by String.compareTo, the case-sensitive natural order, for
 * HolCalCache.getNames.
 */
package com.valsaza.sypbatch.cache;

import java.util.Comparator;

final class CalNameComparator implements Comparator {
	public CalNameComparator() {
		super();
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return ((String) o1).compareTo((String) o2);
	}
}
