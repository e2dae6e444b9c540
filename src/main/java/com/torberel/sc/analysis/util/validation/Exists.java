package com.torberel.sc.analysis.util.validation;

/**
 * 是否存在enum，目前只做required的校验
 */
public enum Exists {
    Skipped,//不检查
    Prohibit,//是否禁止该字段
    /**
     * Only Required is acted on by CheckParamUtil; the other values are not checked.
     */
    Required,//是否该字段必须出现
    Optional,//是否可选字段
}
