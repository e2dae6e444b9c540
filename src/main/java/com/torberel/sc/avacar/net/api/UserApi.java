/*
 * Declares the Retrofit calls for the user's account and device. They bind and unbind an OBD
 * device, request and validate SMS codes, change the nickname, mobile number and password, read
 * personal-center info, upload an icon and log out. Each returns an RxJava Observable of a typed
 * response. Retrofit builds the implementation from the annotations, and the converter on the
 * Retrofit instance turns request objects into bodies.
 */
package com.torberel.sc.avacar.net.api;

import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.linkdevice.BindOBDReq;
import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.net.entity.personal.CheckVerifyCodeResp;
import com.torberel.sc.avacar.net.entity.personal.EditNickReq;
import com.torberel.sc.avacar.net.entity.personal.EditNickResp;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneNormalReq;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneReq;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneResp;
import com.torberel.sc.avacar.net.entity.req.ReqForgetPwd;
import com.torberel.sc.avacar.net.entity.personal.ResetPwdResp;
import com.torberel.sc.avacar.net.entity.personal.UserInfoResp;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeResp;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserApi {
    /**
     * 绑定obd
     */
    @POST("api/v1/avacar-user/users/actions/obd-bind")
    Observable<CommonResp> bindObd(@Body BindOBDReq reqBody);

    /**
     * 校验短信验证码
     */
    @POST("api/v1/avacar-user/users/smsCodeValidate")
    Observable<CheckVerifyCodeResp> checkVerifyCode(@Body ReqCheckCaptcha reqBody);

    /**
     * 更新昵称
     */
    @POST("api/v1/avacar-user/user/nickname")
    Observable<EditNickResp> editNickname(@Body EditNickReq reqBody);

    /**
     * 修改手机号
     */
    @POST("api/v1/avacar-user/users/actions/mobile")
    Observable<ModifyPhoneResp> modifyPhone(@Body ModifyPhoneNormalReq reqBody);

    /**
     * 修改手机号
     */
    @POST("api/v1/avacar-user/users/actions/mobile")
    Observable<ModifyPhoneResp> modifyPhoneVerified(@Body ModifyPhoneReq reqBody);

    /**
     * 重置密码
     */
    @POST("api/v1/avacar-user/users/forgetPassword")
    Observable<ResetPwdResp> resetPassword(@Body ReqForgetPwd newPwdReq);

    /**
     * 获取验证码
     */
    @GET("api/v1/avacar-user/users/smsCode")
    Observable<VerifyCodeResp> getVerifyCode(@Query("mobile") String param, @Query("type") int scene);

    /**
     * 获取用户信息
     */
    @GET("api/v1/avacar-user/user/personalCenter")
    Observable<UserInfoResp> getUserInfo();

    /**
     * 上传用户图标
     *
     * @param part 封装的文件
     */
    @Multipart
    @POST("api/v1/avacar-user/user/userIcon")
    Observable<CommonResp> uploadUserIcon(@Part MultipartBody.Part part);

    /**
     * 解绑obd
     */
    @POST("api/v1/avacar-user/users/actions/obd-unbind")
    Observable<CommonResp> unbindObd();

    /**
     * 退出登录
     */
    @DELETE("api/v2/avacar-user/users/logout")
    Observable<BaseResp> logout();
}
