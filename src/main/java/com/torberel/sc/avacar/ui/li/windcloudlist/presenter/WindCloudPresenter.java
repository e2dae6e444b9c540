/*
 * Mediates between the fragment and WindCloudLoader: each load call fetches data once, keeps the
 * latest result, and on each tab change pushes the matching list and user record to the view. It
 * also turns a user record into the two header strings, rank and last-month total.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.presenter;

import com.torberel.sc.avacar.ui.li.windcloudlist.NumberFormatter;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindCloudTypes;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;

class WindCloudPresenter {

    private WindCloudView view;
    private WindCloudModel model;
    /**
     * Latest successful result; left unchanged by onError and may be null after a load that found
     * no cache.
     */
    private WindAndCloudData data;

    WindCloudPresenter(WindCloudView view) {
        this.view = view;
        this.model = new WindCloudLoader();
    }

    void loadData() {
        model.loadData(new WindCloudTypes.DataCallback() {
            @Override
            public void onSuccess(WindAndCloudData data) {
                // Loading is dismissed first on both paths; onError then re-shows whatever data
                // was kept from an earlier load.
                view.refresh();
                WindCloudPresenter.this.data = data;
                refreshByType();
            }

            @Override
            public void onError(Throwable throwable) {
                view.refresh();
                refreshByType();
            }
        });
    }

    void refreshByType() {
        int type = view.getSelectedType();
        // Index 0, 1 or 2 selects mileage, drive time or score; any other value leaves the view
        // unchanged.
        switch (type) {
            case 0:
                showMileageRank();
                break;
            case 1:
                showTimeRank();
                break;
            case 2:
                showScoreRank();
                break;
        }
    }

    void showMileageRank() {
        // Without data or a user record both parts are cleared, giving the empty list and a "--"
        // header. Otherwise rgType is set on the user so buildRankTexts picks the mileage branch.
        if (data == null || data.data == null || data.data.user == null) {
            view.showUserInfo(null);
            view.showBillboard(null);
        } else {
            data.data.user.rgType = 1;
            view.showBillboard(data.data.mileageBillboard);
            view.showUserInfo(data.data.user);
        }
    }

    void showTimeRank() {
        if (data == null || data.data == null || data.data.user == null) {
            view.showUserInfo(null);
            view.showBillboard(null);
        } else {
            // rgType 2 selects the drive-time branch in buildRankTexts.
            data.data.user.rgType = 2;
            view.showBillboard(data.data.timeBillboard);
            view.showUserInfo(data.data.user);
        }
    }

    void showScoreRank() {
        if (data == null || data.data == null || data.data.user == null) {
            view.showUserInfo(null);
            view.showBillboard(null);
        } else {
            data.data.user.rgType = 3;
            view.showBillboard(data.data.scoreBillboard);
            view.showUserInfo(data.data.user);
        }
    }

    /**
     * 构建用户排名显示文本
     */
    String[] buildRankTexts(WindAndCloudData.DataBean.UserBean user) {
        // Returns {rank, detail}; both stay empty if the type matches no case.
        String[] result = {"", ""};
        // With no user the wording follows the selected tab and every figure is "--".
        if (user == null) {
            // no data condition
            switch (view.getSelectedType()) {
                case 0:
                    result[0] = "--";
                    result[1] = "上月行驶里程 -- km";
                    break;
                case 1:
                    result[0] = "--";
                    result[1] = "上月行驶时长 -- h";
                    break;
                case 2:
                    result[0] = "--";
                    result[1] = "上月驾驶评分 -- 分";
                    break;
            }
            return result;
        }

        switch (user.rgType) {
            case 1:
                // An empty rank or the "-1" placeholder from fillDefaults is shown as "--".
                result[0] = ("" + (user.rankMileage.isEmpty() || "-1".equals(user.rankMileage) ? "--" : user.rankMileage));
                result[1] = "上月行驶里程 " + (user.totalMileage == null ? "--" : NumberFormatter.formatTrimmed(user.totalMileage)) + " km";
                break;
            case 2:
                result[0] = ("" + (user.rankDriveTime.isEmpty() || "-1".equals(user.rankDriveTime) ? "--" : user.rankDriveTime));
                if (user.totalDriveTime == null) {
                    result[1] = "上月行驶时长 --h";
                } else {
                    // totalDriveTime is treated as minutes: 45 gives 45min, 60 gives 60min, 135
                    // gives 2h15min and 120 gives 2h.
                    int time = user.totalDriveTime.intValue();
                    if (time <= 60) {
                        result[1] = "上月行驶时长 " + time + "min";
                    } else {
                        result[1] = "上月行驶时长 " + time / 60 + "h" + (time % 60 == 0 ? "" : time % 60 + "min");
                    }
                }
                break;
            case 3:
                result[0] = ("" + (user.rankScore.isEmpty() || "-1".equals(user.rankScore) ? "--" : user.rankScore));
                result[1] = "上月驾驶评分 " + (user.driveScore == null ? "--" : user.driveScore) + " 分";
                break;
        }
        return result;
    }
}
