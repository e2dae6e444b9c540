package com.torberel.sc.avacar.net.entity;

/**
 * One problem type offered on the problem-report screen, built from a settings question.
 */
public class ReportProblemEntity {

    private String title;
    private String dictKey;
    private String parentId;
    private boolean selected;

    public ReportProblemEntity(String title, String dictKey, String parentId, boolean selected) {
        this.title = title;
        this.dictKey = dictKey;
        this.parentId = parentId;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getDictKey() {
        return dictKey;
    }

    public String getParentId() {
        return parentId;
    }
}
