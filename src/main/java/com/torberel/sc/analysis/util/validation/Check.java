/*
 * Runtime field marker read by CheckParamUtil, where only fields whose exists value is Required
 * get checked.
 */
package com.torberel.sc.analysis.util.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Check {
    Exists exists() default Exists.Skipped;
}
