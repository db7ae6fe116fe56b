/*
 * Orders job names by String.compareTo, the case-sensitive natural order, for
 * JobDefCache.getJobNames.
 */
package com.valsaza.sypbatch.cache;

import java.util.Comparator;

final class JobNameComparator implements Comparator {
	public JobNameComparator() {
		super();
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return ((String) o1).compareTo((String) o2);
	}
}
