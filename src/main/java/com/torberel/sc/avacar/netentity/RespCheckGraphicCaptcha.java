package com.torberel.sc.avacar.netentity;

/**
 * 说明：校验图象验证码返回实体类
 **/

public class RespCheckGraphicCaptcha extends BaseResp {

}
