/*
 * Declares no fields or methods, so an instance carries no data of its own.
 */
package com.torberel.sc.avacar.net.entity.personal;

public class UserInfoReq {
}
