package com.torberel.sc.avacar.net.entity.honer;

/**
 * Has no fields or methods, so an instance carries no request data.
 */
public class HonerAllReq {
}
