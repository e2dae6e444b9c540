package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

/**
 * RespForgetPwd and RespLogout add nothing and rely on these fields.
 */
public class RespBase extends BaseResp {
    public String errorCode;
    public String errorDesc;
    public boolean success;
}
