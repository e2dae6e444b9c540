/*
 * Gson target with three public string fields. Unlike most replies here, it does not extend
 * BaseResp.
 */
package com.torberel.sc.avacar.network.operation.model.response;

public class ResGetSecreKet {

    public String code;
    public String data;
    public String description;

}
