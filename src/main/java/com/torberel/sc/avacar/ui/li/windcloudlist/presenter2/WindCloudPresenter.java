/*
 * Holds the last loaded ranking data and turns it into calls on a WindCloudView. fetchData loads
 * through WindCloudNetLoader, then showCurrentTab picks the board for the view's tab index and
 * pushes both the rows and the user entry. The view calls buildRankTexts back to format the user's
 * rank and total for that board.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.presenter2;

import com.torberel.sc.avacar.ui.li.windcloudlist.NumberFormatter;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindCloudTypes;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;

/**
 * 风云榜Presenter
 * 负责处理业务逻辑，协调Model和View
 */
class WindCloudPresenter {
    private WindCloudView view;
    private WindCloudLoader loader;
    /**
     * Replaced only on a successful load, including a null from an empty cache; an error keeps the
     * previous value.
     */
    private WindAndCloudData data;
    
    WindCloudPresenter(WindCloudView view) {
        this.view = view;
        loader = new WindCloudNetLoader();
    }
    
    void fetchData() {
        loader.loadData(new WindCloudTypes.DataCallback() {
            @Override
            public void onSuccess(WindAndCloudData response) {
                view.onRequestFinished();
                data = response;
                showCurrentTab();
            }
            
            @Override
            public void onError(Throwable throwable) {
                // Errors still re-render the current tab from whatever data was kept, which is the
                // no-data state if nothing has loaded yet.
                view.onRequestFinished();
                showCurrentTab();
            }
        });
    }
    
    void showCurrentTab(){
        // Tab index 0, 1 and 2 maps to mileage, drive time and score; other values change nothing
        // on screen.
        switch (view.getTabType()) {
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
    
    void showMileageTab() {
        if (data != null && data.data != null && data.data.user!=null) {
            // rgType on the shared user entry is set before showUserRank, because buildRankTexts
            // picks the rank field by it; the other tab methods do the same with 2 and 3.
            data.data.user.rgType = 1;
            view.showBillboard(data.data.mileageBillboard);
            view.showUserRank(data.data.user);
        } else {
            // Without data or a user entry, both header and list are cleared; a null user yields
            // the "--" texts for the view's tab.
            view.showUserRank(null);
            view.showBillboard(null);
        }
    }
    
    void showTimeTab() {
        if (data != null && data.data != null && data.data.user!=null) {
            data.data.user.rgType = 2;
            view.showBillboard(data.data.timeBillboard);
            view.showUserRank(data.data.user);
        } else {
            view.showUserRank(null);
            view.showBillboard(null);
        }
    }
    
    void showScoreTab() {
        if (data != null && data.data != null && data.data.user!=null) {
            data.data.user.rgType = 3;
            view.showBillboard(data.data.scoreBillboard);
            view.showUserRank(data.data.user);
        } else {
            view.showUserRank(null);
            view.showBillboard(null);
        }
    }
    
    
    /**
     * Returns the rank text in slot 0 and the summary line in slot 1. An empty or "-1" rank
     * becomes "--", and an rgType outside 1 to 3 leaves both empty.
     */
    String[] buildRankTexts(WindAndCloudData.DataBean.UserBean user) {
        String[] result = new String[2];
        if (user == null) {
            result[0] = "";
            result[1] = "";
            switch (view.getTabType()) {
                case 0:
                    result[0] = "--";
                    result[1] = "上周行驶里程 -- km";
                    break;
                case 1:
                    result[0] = "--";
                    result[1] = "上周行驶时长 -- h";
                    break;
                case 2:
                    result[0] = "--";
                    result[1] = "上周驾驶评分 -- 分";
                    break;
            }
        } else {
            result[0] = "";
            result[1] = "";
            switch (user.rgType) {
                case 1:
                    result[0] += (user.rankMileage.isEmpty() || "-1".equals(user.rankMileage) ? "--" : user.rankMileage);
                    result[1] = "上周行驶里程 " + 
                              (user.totalMileage == null ? "--" : NumberFormatter.formatTrimmed(user.totalMileage)) + 
                              " km";
                    break;
                case 2:
                    result[0] += (user.rankDriveTime.isEmpty() || "-1".equals(user.rankDriveTime) ? "--" : user.rankDriveTime);
                    if (user.totalDriveTime == null) {
                        result[1] = "上周行驶时长 --h";
                    } else {
                        // The total is treated as minutes and truncated: 45 gives "45min", 60
                        // gives "60min", 135 gives 2 h with 15 left, so "2h15min", and 120 gives
                        // "2h".
                        int minutes = user.totalDriveTime.intValue();
                        if (minutes <= 60) {
                            result[1] = "上周行驶时长 " + minutes + "min";
                        } else {
                            int hours = minutes / 60;
                            int remainderMinutes = minutes % 60;
                            String time = hours + "h" + (remainderMinutes == 0 ? "" : remainderMinutes+"min");
                            result[1] = "上周行驶时长 " + time;
                        }
                    }
                    break;
                case 3:
                    result[0] += (user.rankScore.isEmpty() || "-1".equals(user.rankScore) ? "--" : user.rankScore);
                    result[1] = "上周驾驶评分 " + 
                              (user.driveScore == null ? "--" : user.driveScore) + 
                              " 分";
                    break;
            }
        }
        return result;
    }
}
