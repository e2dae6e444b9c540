/*
 * Loads the personal center's social information and reports it through a SocialCallback.
 */
package com.torberel.sc.avacar.social;

public interface SocialService {

    /**
     * 查询个人中心的社交信息
     * @param callback
     */
    void getSocial(SocialCallback callback);
}
