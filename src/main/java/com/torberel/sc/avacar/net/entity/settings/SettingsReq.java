/*
 * Empty request body with no fields, built by its no-argument constructor.
 */
package com.torberel.sc.avacar.net.entity.settings;

public class SettingsReq {
	
	public SettingsReq() {
		
	}
}
