/*
 * Declares the Retrofit calls behind personal settings. They read the settings, post a new
 * push-message switch state and submit problem feedback, each returning an RxJava Observable of
 * the parsed response.
 */
package com.torberel.sc.avacar.net.api;

import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.personal.PushStatReq;
import com.torberel.sc.avacar.net.entity.personal.PushStatResp;
import com.torberel.sc.avacar.net.entity.settings.ReportProblemReq;
import com.torberel.sc.avacar.net.entity.settings.SettingsResp;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The two POST methods hand their request objects to the converter configured on the Retrofit
 * instance, which writes them as the request body.
 */
public interface PersonalSettingApi {
    /**
     * 获取个人设置信息
     */
    @GET("api/v1/avacar-user/user/personalSetting")
    Observable<SettingsResp> getPersonalSettings();

    /**
     * 更新消息推送开关状态
     */
    @POST("api/v1/avacar-user/user/userMsgState")
    Observable<PushStatResp> updatePushState(@Body PushStatReq reqBody);

    /**
     * 设置页面问题反馈
     */
    @POST("api/v1/avacar-user/user/userQuestion")
    Observable<CommonResp> reportProblem(@Body ReportProblemReq reqBody);
}
