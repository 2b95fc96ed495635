/*
 * Generic result page: the index, totals, a next flag and the items.
 */
package com.calverix.model.vo;

import java.util.List;

public class PageVO<T> {
	public int page;
	public int totalPages;
	public long totalElements;
	public boolean hasNext;
	public List<T> currents;
}
