/*
 * Declares one request that loads social data for the view.
 */
package com.torberel.sc.avacar.social.presenter;

/**
 * @des: 社交接口类
 */
public interface SocialPresenter {
    void loadSocialData();
}
