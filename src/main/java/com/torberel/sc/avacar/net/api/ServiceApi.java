/*
 * Declares the largest set of Retrofit calls: token refresh, login, registration and CRM account
 * login, SMS and graphic captchas, password reset, vehicle and VIN data, trip, park and
 * maintenance uploads, dealer search, booking and favorites, rescue lookup, fault codes, dialogs
 * and an online heartbeat. Each method maps one HTTP verb and path to a typed response wrapped in
 * an RxJava Observable. Retrofit generates the implementation and sends requests through the call
 * adapter and converter its instance was built with. Coordinates such as lon and lat, dates and
 * page values go into query parameters as strings, unchanged.
 */
package com.torberel.sc.avacar.net.api;

import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.personal.ResetPwdResp;
import com.torberel.sc.avacar.net.entity.req.ReqBookCancel;
import com.torberel.sc.avacar.net.entity.req.ReqBookService;
import com.torberel.sc.avacar.net.entity.req.ReqCarMode;
import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.net.entity.req.ReqForgetPwd;
import com.torberel.sc.avacar.net.entity.req.ReqGCLogin;
import com.torberel.sc.avacar.net.entity.req.ReqLogin;
import com.torberel.sc.avacar.net.entity.req.ReqRegister;
import com.torberel.sc.avacar.net.entity.req.ReqSvwLogin;
import com.torberel.sc.avacar.net.entity.req.ReqSvwLoginCheck;
import com.torberel.sc.avacar.net.entity.req.ReqUpLoadLog;
import com.torberel.sc.avacar.net.entity.req.ReqUploadCarMsg;
import com.torberel.sc.avacar.net.entity.req.ReqVin;
import com.torberel.sc.avacar.net.entity.req.Reqheartbeat;
import com.torberel.sc.avacar.net.entity.resp.CheckDialogResp;
import com.torberel.sc.avacar.net.entity.resp.RespBookCancel;
import com.torberel.sc.avacar.net.entity.resp.RespBookList;
import com.torberel.sc.avacar.net.entity.resp.RespBookPackage;
import com.torberel.sc.avacar.net.entity.resp.RespBookService;
import com.torberel.sc.avacar.net.entity.resp.RespBookTime;
import com.torberel.sc.avacar.net.entity.resp.RespCheckCaptcha;
import com.torberel.sc.avacar.net.entity.resp.RespLastPark;
import com.torberel.sc.avacar.net.entity.resp.RespLastTrip;
import com.torberel.sc.avacar.net.entity.resp.RespLogin;
import com.torberel.sc.avacar.net.entity.resp.RespLoginSvw;
import com.torberel.sc.avacar.net.entity.resp.RespMyDealers;
import com.torberel.sc.avacar.net.entity.resp.RespNearDealer;
import com.torberel.sc.avacar.net.entity.resp.RespObtainCaptcha;
import com.torberel.sc.avacar.net.entity.resp.RespObtainGraphicCaptcha;
import com.torberel.sc.avacar.net.entity.resp.RespOftenDealer;
import com.torberel.sc.avacar.net.entity.resp.RespQueryCarMsg;
import com.torberel.sc.avacar.net.entity.resp.RespQueryFaultCode;
import com.torberel.sc.avacar.net.entity.resp.RespRefushToken;
import com.torberel.sc.avacar.net.entity.resp.RespRegister;
import com.torberel.sc.avacar.net.entity.resp.RespRescue;
import com.torberel.sc.avacar.net.entity.resp.RespSvwAccMsg;
import com.torberel.sc.avacar.net.entity.resp.RespUploadCarMsg;
import com.torberel.sc.avacar.net.entity.resp.RespUploadTrip;
import com.torberel.sc.avacar.net.entity.trip.UploadCarDataReq;
import com.torberel.sc.avacar.net.entity.trip.UploadLastParkReq;
import com.torberel.sc.avacar.net.entity.trip.UploadRouteReq;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Most paths are relative and resolve under the base URL's path. uploadObdLogMultipart and
 * reportHeartbeat start with a slash, so Retrofit resolves them from the host root and drops any
 * path carried by the base URL. login and loginWithCaptcha post to the same endpoint and differ
 * only in body type. checkCaptcha, forgetPassword, getLastTrips and getGraphicCaptcha share paths
 * with calls in the other interfaces. getDialog has its last path segment fixed in the annotation.
 * POSTs without a body parameter, such as refreshToken and uploadVehicleImage, send an empty body.
 */
public interface ServiceApi {
    /**
     * token刷新
     */
    @POST("api/v1/avacar-user/users/refreshToken")
    Observable<RespRefushToken> refreshToken();

    /**
     * 获取驾驶排行榜单
     */
    @GET("api/v1/avacar-vehicle-drive/billboard/driveTop")
    Observable<WindAndCloudData> getDriveTopBillboard(@Query("type") int type);

    /**
     * 取消预约
     */
    @POST("api/v1/avacar-maintenance/dealer/maintenanceCancel")
    Observable<RespBookCancel> cancelBooking(@Body ReqBookCancel request);

    /**
     * 汽车维保-预约
     *
     * @param reqBookService 维保预约信息
     */
    @POST("api/v1/avacar-maintenance/dealer/maintenance")
    Observable<RespBookService> bookService(@Body ReqBookService reqBookService);

    /**
     * 校验验证码
     */
    @POST("api/v1/avacar-user/users/smsCodeValidate")
    Observable<RespCheckCaptcha> checkCaptcha(@Body ReqCheckCaptcha request);

    /**
     * 设置新密码
     */
    @POST("api/v1/avacar-user/users/forgetPassword")
    Observable<ResetPwdResp> forgetPassword(@Body ReqForgetPwd request);

    /**
     * 图形验证码登陆
     */
    @POST("api/v2/avacar-user/users/loginAndCaptcha")
    Observable<RespLogin> loginWithCaptcha(@Body ReqGCLogin reqSvwLogin);

    /**
     * 用户登陆
     */
    @POST("api/v2/avacar-user/users/loginAndCaptcha")
    Observable<RespLogin> login(@Body ReqLogin user);


    /**
     * 用户注册
     */
    @POST("api/v2/avacar-user/users/register")
    public Observable<RespRegister> register(@Body ReqRegister request);

    /**
     * CRM账号登陆
     */
    @POST("api/v2/avacar-user/crm/login")
    public Observable<RespLoginSvw> loginSvw(@Body ReqSvwLogin reqSvwLogin);

    /**
     * CRM账号登陆校验
     */
    @POST("api/v2/avacar-user/crm/mobileidentify")
    public Observable<RespLoginSvw> checkSvwLogin(@Body ReqSvwLoginCheck reqSvwLogin);

    /**
     * 上传obd日志
     */
    @POST("api/v1/avacar-user/users/uploadObdLog")
    Observable<BaseResp> uploadLog(@Body ReqUpLoadLog upLoadLog);

    /**
     * 上传车辆信息
     */
    @POST("api/v1/avacar-vehicle/vehicle")
    public Observable<RespUploadCarMsg> uploadCarMsg(@Body ReqUploadCarMsg request);

    /**
     * 更新vin
     */
    @POST("api/v1/avacar-user/users/actions/update-vin")
    public Observable<CommonResp> updateVin(@Body ReqVin request);

    /**
     * 上传obd日志
     *
     * @param part 封装的文件
     */
    @Multipart
    @POST("/api/v2/avacar-user/users/uploadObdLog")
    Observable<BaseResp> uploadObdLogMultipart(@Part MultipartBody.Part part);

    /**
     * 上报在线心跳
     */
    @PUT("/api/v1/avacar-dasp-collection/report/online")
    Observable<BaseResp> reportHeartbeat(@Body Reqheartbeat body);

    /**
     * 上传汽车维保车辆情况
     */
    @POST("api/v1/avacar-maintenance/maintain/saveMaintainData")
    public Observable<RespUploadTrip> uploadMaintainData(@Body UploadCarDataReq request);

    /**
     * 上传车停数据
     */
    @POST("api/v2/avacar-vehicle-drive/park/carPark")
    Observable<RespUploadTrip> uploadLastPark(@Body UploadLastParkReq request);

    /**
     * 上传行程
     */
    @POST("api/v1/avacar-vehicle-drive/vehicle/actions/route-up")
    Observable<RespUploadTrip> uploadRoute(@Body UploadRouteReq body);

    /**
     * 验证手机号是否已注册
     */
    @GET("api/v1/avacar-user/users/actions/uniqMoble")
    public Observable<RespCheckCaptcha> checkMobileUnique(@Query("mobile") String mobile);

    /**
     * 发送验证码
     *
     * @param mobile 手机号
     * @param type   验证码类型
     */
    @GET("api/v1/avacar-user/users/smsCode")
    public Observable<RespObtainCaptcha> getCaptcha(@Query("mobile") String mobile, @Query("type") int type);

    /**
     * 查询车辆附近的经销商
     *
     * @param lon 中心点经度
     * @param lat 中心点纬度
     */
    @GET("api/v1/avacar-maintenance/dealer/nearby")
    public Observable<RespNearDealer> getNearbyDealers(@Query("lon") String lon, @Query("lat") String lat);

    /**
     * 获取经销商可预约时间
     */
    @GET("api/v1/avacar-maintenance/dealer/bookingResource")
    public Observable<RespBookTime> getBookingResources(@Query("dealerCode") String code, @Query("appointDate") String appointDate, @Query("packageCode") String package_code);

    /**
     * 获取我的行程
     */
    @GET("api/v1/avacar-vehicle-drive/vehicle/route-catalog")
    public Observable<RespLastTrip> getLastTrips(@Query("year") String year, @Query("month") String month, @Query("pageIndex") String pageIndex, @Query("pageSize") String pageSize);

    /**
     * 获取最近一次停车信息
     */
    @GET("api/v2/avacar-vehicle-drive/park/lastPark")
    Observable<RespLastPark> getLastPark();

    /**
     * 设置删除行程
     */

    @GET("api/v1/avacar-vehicle-drive/vehicle/delRoute/{routeId}")
    Observable<CommonResp> deleteRoute(@Path("routeId") String routeId);

    /**
     * 获取常去经销商
     *
     * @param lon 中心点经度
     * @param lat 中心点纬度
     */
    @GET("api/v1/avacar-maintenance/dealer/often")
    public Observable<RespOftenDealer> getOftenDealers(@Query("lon") String lon, @Query("lat") String lat);

    /**
     * 获取预约套餐列表
     */
    @GET("api/v1/avacar-maintenance/dealer/bookingPackage")
    public Observable<RespBookPackage> getBookingPackages();

    /**
     * 查询车系信息
     */
    @GET("api/v1/avacar-vehicle/vehicle")
    public Observable<RespQueryCarMsg> getCarInfo(@Query("vin") String vin);

    /**
     * 查询车辆附近的救援
     *
     * @param lon 中心点经度
     * @param lat 中心点纬度
     */
    @GET("api/v1/avacar-maintenance/dealer/rescue")
    public Observable<RespRescue> getRescueDealers(@Query("lon") String lon, @Query("lat") String lat);

    /**
     * 获取弹窗信息
     */
    @GET("api/v1/avacar-ops/dialog/getDialog/2")
    public Observable<CheckDialogResp> getDialog();

    /**
     * 查询车况信息
     */
    @GET("api/v1/avacar-vehicle/vehicleStatus")
    public Observable<RespQueryFaultCode> getFaultCodes(@Query("version") String version);

    /**
     * 获取收藏及附近的经销商
     *
     * @param lon 中心点经度
     * @param lat 中心点纬度
     */
    @GET("api/v1/avacar-maintenance/dealer/collectAndNearby")
    public Observable<RespMyDealers> getMyDealers(@Query("lon") String lon, @Query("lat") String lat);

    /**
     * 上传车辆图片
     */
    @POST("api/v1/avacar-vehicle/uploadVehicleImg")
    Observable<CommonResp> uploadVehicleImage();

    /**
     * 获取我的预约单列表
     */
    @GET("api/v1/avacar-maintenance/dealer/maintenance")
    Observable<RespBookList> getBookingList(@Query("month") String month);

    /**
     * 获取图形验证码
     */
    @GET("api/v1/avacar-user/users/captcha")
    Observable<RespObtainGraphicCaptcha> getGraphicCaptcha(@Query("mobile") String mobile);

    /**
     * 收藏经销商
     */
    @GET("api/v1/avacar-maintenance/dealer/collectDealer")
    public Observable<BaseResp> collectDealer(@Query("code") String code);

    /**
     * 取消收藏经销商
     */
    @GET("api/v1/avacar-maintenance/dealer/cancelDealer")
    public Observable<BaseResp> cancelDealer(@Query("code") String code);

    /**
     * 查询CRM账号信息
     */
    @GET("api/v2/avacar-user/crm/userinfo/{uid}")
    public Observable<RespSvwAccMsg> getSvwAccountInfo(@Path("uid") String uid);

    /**
     * 通过vin获取车型名称
     */
    @GET("api/v1/avacar-maintenance/dealer/modelName")
    Observable<ReqCarMode> getCarModel(@Query("vin") String vin);

}
