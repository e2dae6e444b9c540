/*
 * Holds a single public url string that callers set and read directly.
 */
package com.torberel.sc.avacar.bean;

public class MedalShareInfo {

    public String url;
}
