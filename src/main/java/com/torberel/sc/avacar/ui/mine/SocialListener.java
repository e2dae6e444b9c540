/*
 * Callback for social info results, adding one method to ApiCallback.
 */
package com.torberel.sc.avacar.ui.mine;

import com.torberel.sc.avacar.net.entity.social.SocialResp;
import com.torberel.sc.avacar.ui.ApiCallback;

public interface SocialListener extends ApiCallback {

	void onSocialInfoLoaded(SocialResp socialResp);
}
