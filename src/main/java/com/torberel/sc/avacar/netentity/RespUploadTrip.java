package com.torberel.sc.avacar.netentity;

/**
 * Declares nothing of its own, so only what BaseResp provides can be read.
 */
public class RespUploadTrip extends BaseResp {


}
