/*
 * A response type that adds no fields of its own to BaseResp.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespUploadCarMsg extends BaseResp {
}
