/*
 * Paging state for a list: the current page, the fetched data, flags for more data and loading,
 * and firstFetch, which starts true.
 */
package com.sp.here.mode;

import org.json.JSONArray;

public class TabMode {
	public int page;
	public JSONArray datas;
	public boolean haveMore;
	public boolean loadMore;
	public boolean firstFetch = true;

	/**
	 * Omits datas and firstFetch.
	 */
	@Override
	public String toString() {
		return "page:" + page + ",haveMore:" + haveMore + ",loadMore:"
				+ loadMore;
	}
}
