/*
 * Display side of the ranking screen, driven by WindCloudPresenter.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.presenter2;

import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;

import java.util.List;

/**
 * 风云榜View接口
 * 负责定义View层的行为
 */
public interface WindCloudView {
    
    /**
     * 显示数据列表
     * @param dataList 排行榜数据列表
     */
    void showBillboard(List<WindAndCloudData.DataBean.Bean> dataList);
    
    /**
     * 显示用户排名信息
     * @param userBean 用户信息
     */
    void showUserRank(WindAndCloudData.DataBean.UserBean userBean);

    void onRequestFinished();
    /**
     * Returns the selected tab index, which the presenter maps 0, 1, 2 to mileage, time and score.
     */
    int getTabType();
}
