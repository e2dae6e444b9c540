/*
 * Request body carrying one string of OBD data, set at construction.
 */
package com.torberel.sc.avacar.net.entity.trip;

public class UploadCarDataReq {

	private String obdData;
	
	public UploadCarDataReq(String obdData) {
		super();
		this.obdData = obdData;
	}
}
