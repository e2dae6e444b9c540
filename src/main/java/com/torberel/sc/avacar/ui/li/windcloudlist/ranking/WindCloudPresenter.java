/*
 * A presenter that loads the ranking response once and keeps it in data; each tab switch then
 * redraws from that stored response without a new request. Success and error callbacks both hide
 * loading and call refresh, which uses the view's tab flag to pick the mileage, time or score
 * board. Each show method stamps user.rgType with 1, 2 or 3 before pushing the board and the user
 * to the view. The view then asks buildSummary for the header texts, and buildSummary uses that
 * stamp, or the tab flag when there is no user.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.ranking;

import com.torberel.sc.avacar.ui.li.windcloudlist.NumberFormatter;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindCloudTypes;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;

public class WindCloudPresenter {

    private WindCloudView view;

    private WindCloudDataSource repository;

    /**
     * The last successful response. It is kept across errors, so refresh after a failed reload
     * still shows the earlier data, or the empty state if nothing was ever loaded.
     */
    private WindAndCloudData data;

    public WindCloudPresenter(WindCloudView view) {
        this.view = view;
        repository = new WindCloudRepository();
    }

    /**
     * Accepts any WindCloudDataSource in place of the network-backed repository that the
     * one-argument constructor creates.
     */
    public WindCloudPresenter(WindCloudView view, WindCloudDataSource repository) {
        this.view = view;
        this.repository = repository;
    }

    public void loadData() {
        repository.loadData(new WindCloudTypes.DataCallback() {
            @Override
            public void onSuccess(WindAndCloudData data) {
                view.hideLoading();
                WindCloudPresenter.this.data = data;
                refresh();
            }

            @Override
            public void onError(Throwable ignore) {
                view.hideLoading();
                refresh();
            }
        });
    }

    void refresh() {
        int type = view.resetFlags();
        // A flag other than 0, 1 or 2 matches no case and leaves the view unchanged.
        switch (type) {
            case 0:
                showMileageTab();
                break;
            case 1:
                showTimeTab();
                break;
            case 2:
                showScoreTab();
                break;
        }
    }

    public void showMileageTab() {
        // A response counts only if it has a user; normalizeData in the repository puts a
        // placeholder user in place of a missing one. The rgType value is one higher than the tab
        // flag.
        if (data != null && data.data != null && data.data.user != null) {
            data.data.user.rgType = 1;
            view.showRankList(data.data.mileageBillboard);
            view.showUserInfo(data.data.user);
        } else {
            view.showUserInfo(null);
            view.showRankList(null);
        }
    }

    public void showTimeTab() {
        if (data != null && data.data != null && data.data.user != null) {
            data.data.user.rgType = 2;
            view.showRankList(data.data.timeBillboard);
            view.showUserInfo(data.data.user);
        } else {
            view.showUserInfo(null);
            view.showRankList(null);
        }
    }

    public void showScoreTab() {
        if (data != null && data.data != null && data.data.user != null) {
            data.data.user.rgType = 3;
            view.showRankList(data.data.scoreBillboard);
            view.showUserInfo(data.data.user);
        } else {
            view.showUserInfo(null);
            view.showRankList(null);
        }
    }

    /**
     * 构建自己的信息
     */
    public String[] buildSummary(WindAndCloudData.DataBean.UserBean user) {
        // Returns {own rank text, yesterday line}; both stay empty if neither the tab flag nor
        // rgType matches a case.
        String[] array = {"", ""};
        if (user == null) {
            switch (view.resetFlags()) {
                case 0:
                    array[0] = "--";
                    array[1] = "昨天行驶里程 0 km";
                    break;
                case 1:
                    array[0] = "--";
                    array[1] = "昨天行驶时长 0 h";
                    break;
                case 2:
                    array[0] = "--";
                    array[1] = "昨天驾驶评分 0 分";
                    break;
            }
        } else {
            switch (user.rgType) {
                case 1:
                    // An empty rank, or the "-1" placeholder from normalizeData, is shown as "--",
                    // which showUserInfo draws in grey.
                    array[0] = "" + ((user.rankMileage.isEmpty() || "-1".equals(user.rankMileage)) ? "--" : user.rankMileage);
                    array[1] = "昨天行驶里程 " + (user.totalMileage == null ? "--" : NumberFormatter.formatTrimmed(user.totalMileage)) + "km";
                    break;
                case 2:
                    array[0] = "" + ((user.rankDriveTime.isEmpty() || "-1".equals(user.rankDriveTime)) ? "--" : user.rankDriveTime);
                    if (user.totalDriveTime == null) {
                        array[1] = "昨天行驶时长 --h";
                    } else {
                        // The value is read as whole minutes, with the fraction dropped: 45 gives
                        // "45min", 60 gives "60min" because of <=, 120 gives "2h", and 135 gives
                        // "2h15min".
                        int timeInt = user.totalDriveTime.intValue();
                        if (timeInt <= 60) {
                            array[1] = "昨天行驶时长 " + timeInt + "min";
                        } else {
                            array[1] = "昨天行驶时长 " + (timeInt / 60) + "h" + (timeInt % 60 == 0 ? "" : (timeInt % 60) + "min");
                        }
                    }
                    break;
                case 3:
                    array[0] = "" + ((user.rankScore.isEmpty() || "-1".equals(user.rankScore)) ? "--" : user.rankScore);
                    array[1] = "昨天驾驶评分 " + (user.driveScore == null ? "--" : user.driveScore) + "分";
                    break;
            }
        }
        return array;
    }
}
