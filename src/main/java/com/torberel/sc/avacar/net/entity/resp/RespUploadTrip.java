package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

/**
 * Adds no fields. Gson skips keys that no field in the class hierarchy declares.
 */
public class RespUploadTrip extends BaseResp {

    /**
     * data : null
     * result : SUCCESS
     * resultCode : 10000
     * resultMessage : result
     */
}
