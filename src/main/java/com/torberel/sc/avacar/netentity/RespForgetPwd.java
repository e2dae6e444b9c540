/*
 * Adds no members, so it carries only what RespBase inherits from BaseResp.
 */
package com.torberel.sc.avacar.netentity;

public class RespForgetPwd extends RespBase {

}
