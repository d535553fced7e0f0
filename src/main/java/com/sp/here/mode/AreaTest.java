package com.sp.here.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 区域
 */
public class AreaTest implements Serializable {
	private String proName;

	private String ProId;

	private String name;
	private String id;
	private List<AreaTest> sub;

	/**
	 * Sets id, name and the province pair. sub stays null.
	 */
	public AreaTest(String id, String name, String proId, String proName) {
		this.name = name;
		this.id = id;
		this.proName = proName;
		ProId = proId;
	}

	public AreaTest() {
		super();
	}

	/**
	 * Only sub is set here; id and name stay null.
	 */
	public AreaTest(List<AreaTest> sub) {
		super();
		this.sub = sub;
	}

	public AreaTest(String id) {
		this.id = id;
	}

	public AreaTest(String id, String name) {
		this.name = name;
		this.id = id;
	}

	public AreaTest(String id, String name, List<AreaTest> sub) {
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

	public List<AreaTest> getSub() {
		return sub;
	}

	public void setSub(List<AreaTest> sub) {
		this.sub = sub;
	}

}
