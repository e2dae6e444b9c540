/*
 * Contract the presenter drives: it reads the selected tab index and pushes the user record, list
 * rows and a load-finished signal.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.presenter;

import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;

import java.util.List;

public interface WindCloudView {
    void showUserInfo(WindAndCloudData.DataBean.UserBean user);
    void showBillboard(List<WindAndCloudData.DataBean.Bean> billboard);
    int getSelectedType();  // 0=里程 1=时长 2=评分
    void refresh();
}
