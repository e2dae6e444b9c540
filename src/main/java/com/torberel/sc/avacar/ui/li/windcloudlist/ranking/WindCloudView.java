/*
 * Callbacks the presenter uses to update a ranking tab and to read which tab is selected.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.ranking;

import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;

import java.util.List;

/**
 * 风云榜页卡View
 */

public interface WindCloudView {

    void hideLoading();
    /**
     * 风云榜页卡的排行榜列表
     *
     * @param rank 排行数据
     */
    void showRankList(List<WindAndCloudData.DataBean.Bean> rank);

    /**
     * 我的个人排行
     *
     * @param user 个人排行
     */
    void showUserInfo(WindAndCloudData.DataBean.UserBean user);

    /**
     * Returns the selected tab: 0, 1 or 2.
     */
    int resetFlags();
}
