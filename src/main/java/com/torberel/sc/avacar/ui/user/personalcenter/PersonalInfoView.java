/*
 * Extends ApiCallback with the hooks a personal-info screen implements for loaded account and user
 * data, progress and refresh indicators, unread and message counts, the avatar URL, error codes
 * and messages, and clearing what it shows.
 */
package com.torberel.sc.avacar.ui.user.personalcenter;

import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.personal.UserInfoResp;
import com.torberel.sc.avacar.net.entity.resp.RespSvwAccMsg;
import com.torberel.sc.avacar.ui.ApiCallback;

public interface PersonalInfoView extends ApiCallback{
    void onAccountMessage(RespSvwAccMsg result);
    void onEmpty();
    void onCommonSuccess(CommonResp result);
    void showProgress();
    void hideProgress();
    void onUserInfoLoaded(UserInfoResp userInfoResp);
    void onErrorCode(int errorCode);
    void setUnreadCount(int unreadCount);

    void setRefreshing(boolean refreshing);

    void clearData();
    void setAvatarUrl(String avatarUrl);
    void setMessageCount(int count);
    void onMessage(String message);
}
