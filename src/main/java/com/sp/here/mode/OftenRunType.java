/*
 * Groups a list of OftenRun entries under an int type; the no-arg constructor leaves the list null
 * and the type 0.
 */
package com.sp.here.mode;

import java.io.Serializable;
import java.util.List;

public class OftenRunType implements Serializable {
	private List<OftenRun> list;
	private int type;


	public OftenRunType() {
		super();
	}

	public OftenRunType(List<OftenRun> list, int type) {
		super();
		this.list = list;
		this.type = type;
	}

	public List<OftenRun> getList() {
		return list;
	}

	public void setList(List<OftenRun> list) {
		this.list = list;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
