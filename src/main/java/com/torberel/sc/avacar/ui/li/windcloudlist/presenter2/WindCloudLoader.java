/*
 * Source of ranking data; results arrive through the given callback's onSuccess or onError.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.presenter2;

import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindCloudTypes;

public interface WindCloudLoader {
    void loadData(WindCloudTypes.DataCallback callback);
}
