/*
 * Callbacks the presenter uses to hand gold responses to the fragment. onMoreGoldLoaded may
 * receive null after a failed page request.
 */
package com.torberel.sc.avacar.ui.li.mygoldinfo.goldlist;

import com.torberel.sc.avacar.net.entity.resp.RespMyGold;

public interface GoldInfoView {
    /**
     * 获取基本信息
     */
    void onGoldLoaded(RespMyGold myGold);

    /**
     * 获取更多信息
     */
    void onMoreGoldLoaded(RespMyGold myGold);
}
