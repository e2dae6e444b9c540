/*
 * Callback contract adding a PIN input-complete notification to the API callback.
 */
package com.torberel.sc.avacar.ui.linkdevice;

import com.torberel.sc.avacar.ui.ApiCallback;

public interface LinkPinListener extends ApiCallback {

	void onInputComplete();

}
