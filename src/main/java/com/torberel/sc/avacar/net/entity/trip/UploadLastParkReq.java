/*
 * Request body holding a longitude, latitude and stop time, fixed at construction.
 */
package com.torberel.sc.avacar.net.entity.trip;

public class UploadLastParkReq {

	private double lon;
	private double lat;
	private long stopTime;
	
	public UploadLastParkReq(double lon, double lat, long stopTime){
		this.lon = lon;
		this.lat = lat;
		this.stopTime = stopTime;
	}
}
