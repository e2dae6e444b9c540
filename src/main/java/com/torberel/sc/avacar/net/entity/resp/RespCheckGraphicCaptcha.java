/*
 * Adds nothing to BaseResp, so it carries only what BaseResp declares.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespCheckGraphicCaptcha extends BaseResp {
}
