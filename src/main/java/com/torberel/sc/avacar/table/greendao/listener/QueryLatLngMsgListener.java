/*
 * Callback for LatLngMsg queries, with one success overload for a single result, another for a
 * list, and failed carrying a message.
 */
package com.torberel.sc.avacar.table.greendao.listener;

import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;

import java.util.List;

public interface QueryLatLngMsgListener {
    void success(LatLngMsg latLngMsg);
    void success(List<LatLngMsg> latLngMsgs);
    void failed(String msg);

    /**
     * Every method here has an empty body, so callers override only the callbacks they need.
     */
    abstract class SimpleQueryLatLngMsgListener implements QueryLatLngMsgListener{
        @Override
        public void success(LatLngMsg latLngMsg) {

        }

        @Override
        public void success(List<LatLngMsg> latLngMsgs) {

        }

        @Override
        public void failed(String msg) {

        }
    }
}
