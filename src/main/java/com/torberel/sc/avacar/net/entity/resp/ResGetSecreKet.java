/*
 * Holds code, description and a single data string in public fields.
 */
package com.torberel.sc.avacar.net.entity.resp;

/**
 * 获取秘钥接口返回实体类
 */
public class ResGetSecreKet {

    public String code;
    public String description;
    public String data;
}
