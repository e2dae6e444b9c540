/*
 * Listener that receives either a text string or an integer count.
 */
package com.torberel.sc.avacar.net.service;

public interface HonnerCallback {

    void onText(String amount);

    void onCount(int count);

}
