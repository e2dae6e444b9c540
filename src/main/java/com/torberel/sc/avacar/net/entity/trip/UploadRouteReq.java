/*
 * Request body wrapping one route data string, set at construction and read through getRouteData.
 */
package com.torberel.sc.avacar.net.entity.trip;

public class UploadRouteReq {

	private String routeData;
	
	public UploadRouteReq(String routeData) {
		super();
		this.routeData = routeData;
	}
	
	public String getRouteData() {
		return routeData;
	}
}
