/*
 * Serializable holder for a ticket origin: origin, originname, site, stationCode and province,
 * each a plain String read and written only through its getter and setter.
 */
package com.tg.traveldemo.entity;

import java.io.Serializable;

/**
 * 车票出发地信息实体类
 */
public class OriginInfo implements Serializable {

    /**
     * A fixed version id of 1 lets stored instances deserialize while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String origin;
    private String originname;
    private String site;
    private String stationCode;
    private String province;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getOriginname() {
        return originname;
    }

    public void setOriginname(String originname) {
        this.originname = originname;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
