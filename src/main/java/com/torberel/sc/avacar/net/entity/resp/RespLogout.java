package com.torberel.sc.avacar.net.entity.resp;

/**
 * Adds nothing; all fields come from RespBase and BaseResp.
 */
public class RespLogout extends RespBase {
}
