/*
 * Contract for loading the ranking data once and reporting the outcome through a callback.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.ranking;

import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindCloudTypes;

/**
 * 风云榜数据源
 */

public interface WindCloudDataSource {

    void loadData(final WindCloudTypes.DataCallback callback);
}
