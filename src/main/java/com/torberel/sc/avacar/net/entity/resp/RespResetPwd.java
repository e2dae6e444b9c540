/*
 * Holds a password reset reply. data carries three string fields, read directly or through
 * getData, which returns null when the reply has no data.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespResetPwd extends BaseResp {

    /**
     * data : {"jumpTo":"dessssss","token":"desdsdsda$dasdada","userId":"加密后的用户id"}
     */

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * jumpTo : dessssss
         * token : desdsdsda$dasdada
         * userId : 加密后的用户id
         */

        public String jumpTo;
        public String token;
        public String userId;
    }
}
