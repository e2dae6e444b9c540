/*
 * A view type for the ranking screen that adds nothing to ApiCallback.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.activity;

import com.torberel.sc.avacar.ui.ApiCallback;

public interface WindCloudView extends ApiCallback {
}
