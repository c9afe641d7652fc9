/*
 * Sorts RouterInfo objects by their sort letters, ignoring case, so "b" and "B" tie; both operands
 * are cast to RouterInfo, so other types throw ClassCastException.
 */
package com.gallarel.luyoubao.util;

import com.gallarel.luyoubao.model.RouterInfo;

import java.util.Comparator;

public class ComparatorSortLetters implements Comparator<Object>{

	private static final String TAG = ComparatorSortLetters.class.getSimpleName();
	
	public ComparatorSortLetters() {
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		RouterInfo ri1 = (RouterInfo)lhs;
		RouterInfo ri2 = (RouterInfo)rhs;
		int flag = ri1.getSortLetters().compareToIgnoreCase(ri2.getSortLetters());
		return flag ;
	}

}
