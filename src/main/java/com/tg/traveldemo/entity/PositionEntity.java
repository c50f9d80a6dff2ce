/*
 * Plain public-field holder for a location's latitude, longitude, city and address.
 */
package com.tg.traveldemo.entity;

/**
 * 出发地目的地实体类
 */
public class PositionEntity {
	public double latitue; //纬度
	public double longitude; //经度
	public String city;
	public String address; //详细地址
	
	/**
	 * Argument order is latitude, longitude, address, city, with address before city, unlike the
	 * field order.
	 */
	public PositionEntity(double latitue, double longtitude, String address, String city) {
		this.latitue = latitue;
		this.longitude = longtitude;
		this.address = address;
		this.city = city;
	}
	public PositionEntity() {
	}
}
