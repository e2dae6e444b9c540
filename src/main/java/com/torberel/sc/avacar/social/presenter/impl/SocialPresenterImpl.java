/*
 * Loads social data through a social service that the constructor creates and passes every outcome
 * straight to the listener given there. No callback is posted to a Handler, so the listener runs
 * on the thread the service calls back on.
 */
package com.torberel.sc.avacar.social.presenter.impl;

import com.torberel.sc.avacar.social.SocialCallback;
import com.torberel.sc.avacar.social.SocialService;
import com.torberel.sc.avacar.social.impl.SocialServiceImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.social.SocialResp;
import com.torberel.sc.avacar.social.presenter.SocialPresenter;
import com.torberel.sc.avacar.ui.mine.SocialListener;

/**
 * @des: 社交接口实现
 */
public class SocialPresenterImpl implements SocialPresenter {
    private SocialListener view;
    private SocialService model;

    public SocialPresenterImpl(SocialListener view) {
        this.view = view;
        this.model = new SocialServiceImpl();
    }

    @Override
    public void loadSocialData() {
        model.getSocial(new SocialCallback() {
            @Override
            public void onSocialLoaded(SocialResp social) {
                // The response goes to the listener as it is, with no filtering or copying.
                view.onSocialInfoLoaded(social);
            }

            @Override
            public void onError(Throwable err) {
                view.onFailure(err);
            }

            @Override
            public void onResult(BaseResp errorInfo) {
                view.onSuccess(errorInfo);
            }
        });
    }
}
