/*
 * Defines the actions a personal-center presenter offers its screen; every method returns nothing,
 * so an implementation reports outcomes back through its view rather than to the caller.
 */
package com.torberel.sc.avacar.personal.contract;

import com.torberel.sc.avacar.net.entity.req.ReqUnBindOBD;

import java.io.File;

/**
 * 功    能：个人信息
 */
public interface PersonalCenterContract {


    /**
     * 加载个人信息
     */
    void loadUserInfo();

    void unbindObd(ReqUnBindOBD req);

    void uploadAvatar(File file);

    void loadProgress(String id);

    void signIn(String id,String token);

    void logout();

    void refreshSign(String id,String  token);

    void loadSvwAccMsg();
}
