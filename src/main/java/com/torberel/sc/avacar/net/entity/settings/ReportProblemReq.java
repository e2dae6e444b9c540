/*
 * A request body holding a problem type's dictKey and parentId, both stored as passed in.
 */
package com.torberel.sc.avacar.net.entity.settings;

public class ReportProblemReq {

    private String dictKey;
    private String parentId;

    public ReportProblemReq(String dictKey, String parentId) {
        this.dictKey = dictKey;
        this.parentId = parentId;
    }
}
