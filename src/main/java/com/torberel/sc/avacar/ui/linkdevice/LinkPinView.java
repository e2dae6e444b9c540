/*
 * View contract for the PIN screen, adding nothing beyond ApiCallback.
 */
package com.torberel.sc.avacar.ui.linkdevice;

import com.torberel.sc.avacar.ui.ApiCallback;

public interface LinkPinView extends ApiCallback {

}
