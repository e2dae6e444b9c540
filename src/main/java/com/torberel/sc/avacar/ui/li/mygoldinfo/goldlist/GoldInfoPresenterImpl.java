/*
 * Connects GoldInfoModel to a GoldInfoView. Non-null responses go to the view's first-page or
 * more-page handler, and failures are logged. A first-page failure is only logged, so the view is
 * never told about it. A load-more failure rolls the shared request's pageNum back by one and then
 * calls onMoreGoldLoaded(null).
 */
package com.torberel.sc.avacar.ui.li.mygoldinfo.goldlist;

import com.torberel.sc.avacar.net.entity.req.ReqGetUserGoldInfo;
import com.torberel.sc.avacar.net.entity.resp.RespMyGold;
import com.torberel.sc.avacar.ui.log.Logger;

public class GoldInfoPresenterImpl implements GoldInfoPresenter {
    private GoldInfoModel model;
    private GoldInfoView view;

    public GoldInfoPresenterImpl(GoldInfoView view) {
        this.view = view;
        model = new GoldInfoModel();
    }

    @Override
    public void loadGoldInfo(ReqGetUserGoldInfo request) {
        model.requestGoldInfo(request, new GoldInfoModel.GoldInfoCallback() {
            @Override
            public void onSuccess(RespMyGold myGold) {
                // A null response is dropped here, so the view never gets onGoldLoaded(null).
                if (null != myGold)
                    view.onGoldLoaded(myGold);
            }

            @Override
            public void onFailure(String errMsg) {
                // There is no retry and no view call here; a failed first load leaves the list
                // empty.
                Logger.info(errMsg);
            }
        });
    }

    @Override
    public void loadMoreGoldInfo(ReqGetUserGoldInfo request) {
        model.requestMoreGoldInfo(request, new GoldInfoModel.GoldInfoCallback() {
            @Override
            public void onSuccess(RespMyGold myGold) {
                if (null != myGold)
                    view.onMoreGoldLoaded(myGold);
            }

            @Override
            public void onFailure(String errMsg) {
                Logger.info(errMsg);
                // The page is asked for again on the next scroll, and the footer stops loading
                request.pageNum--;
                view.onMoreGoldLoaded(null);
            }
        });
    }
}
