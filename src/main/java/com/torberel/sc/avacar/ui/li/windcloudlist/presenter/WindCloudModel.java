/*
 * Data source contract: loads ranking data and reports it through a DataCallback.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.presenter;

import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindCloudTypes;

public interface WindCloudModel {
    void loadData(WindCloudTypes.DataCallback callback);
}
