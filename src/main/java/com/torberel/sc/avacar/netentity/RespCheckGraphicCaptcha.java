package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
/**
 * 说明：校验图象验证码返回实体类
 **/

public class RespCheckGraphicCaptcha extends BaseResp {

}
