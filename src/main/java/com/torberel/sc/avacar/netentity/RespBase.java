/*
 * Adds nothing to BaseResp; it is the shared base of RespForgetPwd and RespLogout.
 */
package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
public class RespBase extends com.torberel.sc.avacar.net.entity.BaseResp {
}
