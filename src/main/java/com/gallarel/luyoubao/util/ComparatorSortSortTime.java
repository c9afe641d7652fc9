/*
 * Orders RouterService objects by descending sort time: comparing times 5 and 9 returns 1, so 9
 * sorts ahead; equal times return 0.
 */
package com.gallarel.luyoubao.util;

import com.gallarel.luyoubao.model.RouterService;

import java.util.Comparator;

public class ComparatorSortSortTime implements Comparator<Object>{

	private static final String TAG = ComparatorSortSortTime.class.getSimpleName();

	@Override
	public int compare(Object lhs, Object rhs) {
		RouterService ri1 = (RouterService)lhs;
		RouterService ri2 = (RouterService)rhs;
		// newest first
		return ri1.getSortTime()< ri2.getSortTime() ? 1:ri1.getSortTime() == ri2.getSortTime() ? 0:-1;
	}

}
