/*
 * Request body naming the order to cancel by its order number.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqBookCancel {

    private String orderNo;

    public ReqBookCancel(String orderNo) {
        this.orderNo = orderNo;
    }
}
