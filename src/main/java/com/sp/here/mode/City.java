/*
 * Serializable holder for location choices. pid, cid, provice, city and areas form one set, and
 * the fields prefixed with e form a parallel set with its own area list. It also carries an int
 * type, a list of OftenRun and proName, which are set only through setters. No constructor touches
 * the e fields.
 */
package com.sp.here.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 省份
 */
public class City implements Serializable {
	/**
	 * pid and cid start as empty strings, so constructors that skip them leave "" rather than
	 * null, unlike every other String field.
	 */
	private String pid = "";
	private String cid = "";
	private String provice;
	private String city;
	private String id;

	private int type;
	private String ePid;
	private String eCid;
	private String eProvice;
	private String eCity;

	private String proName;

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	private List<Area> areas;
	private List<OftenRun> orList;
	private List<Area> eAreas;

	public List<OftenRun> getOrList() {
		return orList;
	}

	public void setOrList(List<OftenRun> orList) {
		this.orList = orList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getePid() {
		return ePid;
	}

	public void setePid(String ePid) {
		this.ePid = ePid;
	}

	public String geteCid() {
		return eCid;
	}

	public void seteCid(String eCid) {
		this.eCid = eCid;
	}

	public String geteProvice() {
		return eProvice;
	}

	public void seteProvice(String eProvice) {
		this.eProvice = eProvice;
	}

	public String geteCity() {
		return eCity;
	}

	public void seteCity(String eCity) {
		this.eCity = eCity;
	}

	public List<Area> geteAreas() {
		return eAreas;
	}

	public void seteAreas(List<Area> eAreas) {
		this.eAreas = eAreas;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public List<Area> getAreas() {
		return areas;
	}

	public void setAreas(List<Area> areas) {
		this.areas = areas;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// Lists only id, pid, cid, provice, city and areas; the e fields, type, orList and proName
		// are left out.
		return "City [id=" + id + ", pid=" + pid + ", cid=" + cid + ", provice=" + provice + ", city=" + city
				+ ", areas=" + areas + "]";
	}

	public City(String id, String pid, String cid, String provice, String city, List<Area> areas) {
		this.id = id;
		this.pid = pid;
		this.cid = cid;
		this.provice = provice;
		this.city = city;
		this.areas = areas;
	}

	public City() {
		super();
	}

	/**
	 * id and areas stay null.
	 */
	public City(String pid, String cid, String provice, String city) {
		this.pid = pid;
		this.cid = cid;
		this.provice = provice;
		this.city = city;
	}

	/**
	 * Sets only cid and city; pid keeps its empty-string default and id stays null.
	 */
	public City(String cid, String city) {
		this.cid = cid;
		this.city = city;
	}

}
