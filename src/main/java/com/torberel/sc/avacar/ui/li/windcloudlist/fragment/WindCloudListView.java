package com.torberel.sc.avacar.ui.li.windcloudlist.fragment;

import android.graphics.Bitmap;

import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;

import java.util.List;

/**
 * A day, week or month board page: the user's own line, the rows of the selected board and the
 * picture to share.
 */
public interface WindCloudListView {

    void showUserInfo(WindAndCloudData.DataBean.UserBean user);

    /** A null list keeps the rows shown. */
    void setData(List<WindAndCloudData.DataBean.Bean> datas);

    /** The selected board: 0 mileage, 1 drive time, 2 score. */
    int getSelectedPosition();

    Bitmap getShareBitmap();
}
