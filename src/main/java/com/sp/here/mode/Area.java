/*
 * Serializable region record that can form a tree, since each Area may hold child Areas in sub.
 * The constructors fill different subsets of id, name, parent province fields and children, and
 * leave the rest null.
 */
package com.sp.here.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 区域
 */
public class Area implements Serializable {
	private String proName;

	/**
	 * Capitalized field, read and written through getProId and setProId.
	 */
	private String ProId;

	private String name;
	private String id;
	private List<Area> sub;

	public Area(String id, String name, String proId, String proName) {
		this.name = name;
		this.id = id;
		this.proName = proName;
		ProId = proId;
	}

	public Area() {
		super();
	}

	/**
	 * Only the children are set; id and name stay null.
	 */
	public Area(List<Area> sub) {
		super();
		this.sub = sub;
	}

	public Area(String id) {
		this.id = id;
	}

	public Area(String id, String name) {
		this.name = name;
		this.id = id;
	}

	public Area(String id, String name, List<Area> sub) {
		this.name = name;
		this.id = id;
		this.sub = sub;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getProId() {
		return ProId;
	}

	public void setProId(String proId) {
		ProId = proId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Area> getSub() {
		return sub;
	}

	public void setSub(List<Area> sub) {
		this.sub = sub;
	}

}
