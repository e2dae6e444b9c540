/*
 * Uses reflection to check the fields declared on an object's own class that carry Check with
 * Required, treating a sentinel value as unset. It returns false and logs the first field found
 * missing.
 */
package com.torberel.sc.analysis.util.validation;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 校验标注为必填(Required)的字段是否已填写，未填写时记录错误日志
 */
public class CheckParamUtil {

    /**
     * o must be non-null because getClass is called on it; getDeclaredFields leaves out inherited
     * fields, so a superclass's annotated fields are not checked.
     */
    public static boolean checkParam(Object o) {
        boolean isValided = true;
        Field[] fields;
        Class clazz = o.getClass();

        fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Check.class)) {
                Check check = field.getAnnotation(Check.class);
                if (check.exists() == Exists.Required) {
                    field.setAccessible(true);
                    Class<?> typeClass = field.getType();
                    try {
                        if (typeClass == String.class) {
                            if (TextUtils.isEmpty((String) field.get(o)))
                                isValided = false;
                        } else if (typeClass == int.class) {
                            // Each numeric type has a sentinel that counts as missing: int -1,
                            // double -1.1, float -1.1F and long -1L, so an int field holding 0
                            // passes. Other primitives such as boolean or char never fail because
                            // the last branch covers only non-primitive types.
                            if (((int) field.get(o)) == -1)
                                isValided = false;
                        } else if (typeClass == double.class) {
                            if (((double) field.get(o)) == -1.1)
                                isValided = false;
                        } else if (typeClass == float.class) {
                            if (((float) field.get(o)) == -1.1F)
                                isValided = false;
                        } else if (typeClass == long.class) {
                            if (((long) field.get(o)) == -1L)
                                isValided = false;
                        } else if (!typeClass.isPrimitive()) {
                            if (field.get(o) == null)
                                isValided = false;
                        }
                        if (!isValided) {
                            Log.e("Analysis_tag",clazz.getSimpleName() + "." + field.getName() + " 必须填写");
                            // The loop stops at the first missing field, so only that one is
                            // logged even if others are also unset.
                            break;
                        }
                    } catch (IllegalAccessException e) {
                        // An access failure is logged but does not change the result, so that
                        // field counts as filled.
                        e.printStackTrace();
                        Log.e("Analysis_tag",e.toString());
                    }
                }
            }
        }
        return isValided;
    }
}
