/*
 * Builds styled text for a TextView, either as coloured segments made from HTML font tags or as an
 * underline span over an index range.
 */
package com.torberel.sc.avacar.ui.log;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.widget.TextView;

public class TextStyler {
    /**
     * 某些TextView需要定制指定范围文字的颜色
     * @param posRanges
     * key: 需要染成相同色的字符串最后一个字符下标
     * value:对应于key的颜色
     */
    public static void setColoredText(TextView tv, String dataStr, SparseArray<String> posRanges) {
        if (tv == null || TextUtils.isEmpty(dataStr) || null == posRanges) {
            return;
        }
        // Example: for "abcdef" with key 1 set to colour A and key 3 set to colour B, the result
        // is "ab" in A, "cd" in B, and the remaining "ef" in #333333. SparseArray iterates its
        // keys in ascending order, so the segments follow the string from left to right.
        int length = dataStr.length();
        int per_position = -1;
        int beginIndex = 0;
        StringBuilder colorStrName = new StringBuilder();
        for (int i = 0; i < posRanges.size(); i++) {
            int position = posRanges.keyAt(i);
            // The first key outside the string ends the loop, and any later keys are ignored even
            // when they are in range.
            if (position >= 0 && position <= length - 1) {
                beginIndex = per_position + 1;
                String subStr = dataStr.substring(beginIndex, position + 1);
                per_position = position;
                String color = posRanges.get(position);
                // An empty colour falls back to #333333, which is the same colour used for the
                // trailing text.
                if (TextUtils.isEmpty(color)) {
                    color = "#333333";
                }
                colorStrName.append("<font color=\"").append(color).append("\">").append(subStr).append("</font>");
            } else {
                break;
            }
        }
        // If no key was in range, per_position stays -1, nothing is built, and the plain string is
        // set below.
        if (per_position != -1 && per_position < (length - 1)) {
            beginIndex = per_position + 1;
            String subStr = dataStr.substring(beginIndex, length);
            colorStrName.append("<font color=\"").append("#333333").append("\">").append(subStr).append("</font>");
        }
        if (TextUtils.isEmpty(colorStrName)) {
            tv.setText(dataStr);
        } else {
            tv.setText(Html.fromHtml(colorStrName.toString()));
        }

    }

    public static void setUnderline(TextView tv, String dataStr, int beginIndex, int endIndex) {
        // Empty text leaves the TextView unchanged. Only endIndex is clamped to the string length;
        // beginIndex is passed to setSpan as given.
        if (TextUtils.isEmpty(dataStr)) {
            return;
        } else {
            if (endIndex > dataStr.length()) {
                endIndex = dataStr.length();
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(dataStr);
        UnderlineSpan span = new UnderlineSpan();
        // SPAN_EXCLUSIVE_INCLUSIVE means text later inserted at the end of the range is also
        // underlined, but text inserted at its start is not.
        builder.setSpan(span, beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(builder);
    }
}
