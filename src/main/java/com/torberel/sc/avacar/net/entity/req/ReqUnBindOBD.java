/*
 * Has no fields or methods, so every instance is empty.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqUnBindOBD {
}
