/*
 * Contract the fragment calls to load gold records: one method for the first page and one for each
 * later page, both given the same shared request object.
 */
package com.torberel.sc.avacar.ui.li.mygoldinfo.goldlist;

import com.torberel.sc.avacar.net.entity.req.ReqGetUserGoldInfo;

public interface GoldInfoPresenter {
    void loadGoldInfo(ReqGetUserGoldInfo request);

    void loadMoreGoldInfo(ReqGetUserGoldInfo request);
}
