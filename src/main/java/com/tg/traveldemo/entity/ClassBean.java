/*
 * Plain mutable holder for one schedule entry, made of eleven String fields with getters and
 * setters that store and return the reference unchanged. Nothing validates or converts the values,
 * so numeric-looking fields such as seats, price and resticket stay as text and any parsing is up
 * to the caller.
 */
package com.tg.traveldemo.entity;

/**
 * 班次信息
 */
public class ClassBean {

    /**
     * Every field starts as null and stays null until its setter runs, because the class has only
     * the default constructor and no defaults; a reader must expect null for any field the data
     * source did not fill.
     */
    private String classCode;
    private String kind;
    private String carType;
    private String stationLeg;
    private String seats;
    private String resticket;
    private String origin;
    private String stationName;
    private String site;
    private String price;
    private String useTime;

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getStationLeg() {
        return stationLeg;
    }

    public void setStationLeg(String stationLeg) {
        this.stationLeg = stationLeg;
    }

    public String getSeats() {
        return seats;
    }

    public void setSeats(String seats) {
        this.seats = seats;
    }

    public String getResticket() {
        return resticket;
    }

    public void setResticket(String resticket) {
        this.resticket = resticket;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }
}
