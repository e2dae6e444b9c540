package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

/**
 * RespForgetPwd and RespLogout add nothing and rely on BaseResp's fields.
 */
public class RespBase extends BaseResp {
}
