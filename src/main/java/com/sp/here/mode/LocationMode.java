/*
 * Serializable snapshot of a location with names, ids, address and coordinates, all held in public
 * fields.
 */
package com.sp.here.mode;

import java.io.Serializable;

public class LocationMode implements Serializable {
    private static final long serialVersionUID = 5374474781732908238L;
    public String province;
    public String provinceId;
    public String city;
    public String cityId;
    public String district;
    public String districtId;
    public String address;
    public double lat;
    public double lng;

    /**
     * Ids are taken as Object and stored as their toString text, with null becoming the empty
     * string; for example, an Integer 42 passed as provinceId gives "42".
     */
    public LocationMode(String province, Object provinceId, String city, Object cityId,
                        String district, Object districtId, String address, double lat, double lng) {
        super();
        this.province = province;
        this.provinceId = provinceId == null?"":provinceId.toString();
        this.city = city;
        this.cityId = cityId == null?"":cityId.toString();
        this.district = district;
        this.districtId = districtId == null?"":districtId.toString();
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

}
