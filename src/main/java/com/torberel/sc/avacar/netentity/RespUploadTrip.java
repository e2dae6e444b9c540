/*
 * Declares no fields of its own, so parsing a reply into it keeps only the fields inherited from
 * BaseResp.
 */
package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
public class RespUploadTrip extends BaseResp {


}
