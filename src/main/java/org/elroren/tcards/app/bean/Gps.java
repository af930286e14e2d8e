/*
 * Latitude and longitude pair set once through the constructor; the fields are package-private and
 * have no setters.
 */
package org.elroren.tcards.app.bean;

/**
 * 经纬度值
 * 
 */
public class Gps {
	double latitude;
	double lontitude;

	public Gps(double latitude, double lontitude) {
		this.latitude = latitude;
		this.lontitude = lontitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLontitude() {
		return lontitude;
	}
}
