/*
 * Declares no fields, so an instance carries no data at all.
 */
package com.torberel.sc.avacar.netentity;

public class ReqUnBindOBD {
}
