/*
 * Implements the personal-account calls over the UserApi, GoldApi and ServiceApi Retrofit services
 * from the shared client. Most methods share one pipeline: subscribe on the io scheduler, observe
 * on the Android main thread, split the reply by isSuccess into the success callback or
 * onResult/onFailure, and send signalled errors to onError. The sign calls and getHonner skip the
 * isSuccess check. getUserMsg reads account info cached as JSON in SessionStore and reuses it when
 * its userId matches the current session user. Otherwise fetchRemoteUserMsg loads the info, stamps
 * the session user id on it and writes the reply back to the cache.
 */
package com.torberel.sc.avacar.net.service.impl;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;

import com.google.gson.Gson;
import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.net.service.CheckVerifyCodeCallback;
import com.torberel.sc.avacar.net.service.CommonCallback2;
import com.torberel.sc.avacar.net.service.CommonRespCallback;
import com.torberel.sc.avacar.net.service.HonnerCallback;
import com.torberel.sc.avacar.net.service.PersonalApi;
import com.torberel.sc.avacar.net.service.ResetPwdCallback;
import com.torberel.sc.avacar.net.service.SignCallback;
import com.torberel.sc.avacar.net.service.UserInfoCallback;
import com.torberel.sc.avacar.net.service.VerifyCodeCallback;
import com.torberel.sc.avacar.net.api.GoldApi;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.api.UserApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.net.entity.personal.EditNickReq;
import com.torberel.sc.avacar.net.entity.personal.EditNickResp;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneNormalReq;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneReq;
import com.torberel.sc.avacar.net.entity.req.ReqForgetPwd;
import com.torberel.sc.avacar.net.entity.personal.UserInfoResp;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeReq;
import com.torberel.sc.avacar.net.entity.req.ReqUnBindOBD;
import com.torberel.sc.avacar.net.entity.resp.RespSvwAccMsg;
import com.torberel.sc.avacar.util.SessionStore;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PersonalApiImpl implements PersonalApi {
    @Override
    public void getUserInfo(UserInfoCallback callback) {
        // A null callback still sends the request; only the dispatch is skipped.
        RetrofitClient.getInstance().createService(UserApi.class)
                .getUserInfo()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoResp>() {
                    @Override
                    public void accept(UserInfoResp userInfoResp) {
                        // A reply with isSuccess false is passed whole to onResult, the
                        // RespCallback hook, rather than to onError.
                        if (userInfoResp.isSuccess()) {
                            if (callback != null) callback.onSuccess(userInfoResp);
                        } else {
                            if (callback != null) callback.onResult(userInfoResp);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (callback != null) callback.onError(e);
                    }
                });
    }

    @Override
    public void editNick(EditNickReq req, SimpleCallback callback) {
        RetrofitClient.getInstance().createService(UserApi.class)
                .editNickname(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EditNickResp>() {
                    @Override
                    public void accept(EditNickResp userInfoResp) {
                        // Only the success flag matters here. The EditNickResp body is not passed
                        // on, and a failed reply goes to onFailure as a BaseResp.
                        if (userInfoResp.isSuccess()) {
                            if (callback != null) callback.onSuccess();
                        } else {
                            if (callback != null) callback.onFailure(userInfoResp);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (callback != null) callback.onError(throwable);
                    }
                });
    }

    @Override
    public void sendVerifyCode(VerifyCodeReq req, VerifyCodeCallback callback) {
        // The request object is unpacked, and only its mobile and type fields are sent.
        RetrofitClient.getInstance().createService(UserApi.class)
                .getVerifyCode(req.mobile, req.type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess(resp);
                    } else {
                        if (callback != null) callback.onResult(resp);
                    }
                }, e -> callback.onError(e));
    }

    @Override
    public void checkVerifyCode(ReqCheckCaptcha req, CheckVerifyCodeCallback callback) {
        // The whole ReqCheckCaptcha is sent as-is, and the typed response reaches onSuccess.
        RetrofitClient.getInstance().createService(UserApi.class)
                .checkVerifyCode(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess(resp);
                    }  else {
                        if (callback != null) callback.onResult(resp);
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }

    @Override
    public void modifyPhone(ModifyPhoneReq req, SimpleCallback callback) {
        // Sends the verified variant, modifyPhoneVerified, while modifyPhoneNormal below uses the
        // plain modifyPhone endpoint. Both report through SimpleCallback without the response
        // body.
        RetrofitClient.getInstance().createService(UserApi.class)
                .modifyPhoneVerified(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess();
                    } else {
                        if (callback != null) callback.onFailure(resp);
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }

    @Override
    public void modifyPhoneNormal(ModifyPhoneNormalReq req, SimpleCallback callback) {
        RetrofitClient.getInstance().createService(UserApi.class)
                .modifyPhone(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess();
                    } else {
                        if (callback != null) callback.onFailure(resp);
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }

    @Override
    public void uploadAvatar(File file, CommonRespCallback callback) {
        // The service is held in a local variable so the multipart part can be built before the
        // request is made.
        UserApi api = RetrofitClient.getInstance().createService(UserApi.class);

        // file must be non-null because file.getName() is called right below. Its content is read
        // only when OkHttp writes the request, so a file that can't be read fails the call and
        // reaches onError. A null media type leaves the part without a Content-Type.
        RequestBody requestFile = RequestBody.create(null, file);
        // The form field is named image, and the upload keeps the file's own name: for example,
        // avatar.jpg is sent with filename avatar.jpg.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        api.uploadUserIcon(body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess(resp);
                    } else {
                        if (callback != null) callback.onResult(resp);
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }

    @Override
    public void unbindObd(ReqUnBindOBD req, CommonCallback2 callback) {
        RetrofitClient.getInstance().createService(UserApi.class)
                .unbindObd()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess(resp);
                    } else {
                        if (callback != null) callback.onResult(resp);
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }

    @Override
    public void resetPassword(ReqForgetPwd req, ResetPwdCallback callback) {
        RetrofitClient.getInstance().createService(UserApi.class)
                .resetPassword(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // Only the non-success dispatch below is wrapped in try/catch. An exception
                    // thrown by onResult is swallowed, while one thrown by onSuccess is not caught
                    // by this block.
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess(resp);
                    } else {
                        try {
                            if (callback != null) callback.onResult(resp);
                        } catch (Exception e) {
                            // failures inside the callback are ignored
                        }
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }

    @Override
    public void fetchSign(String carCode, String userId, SignCallback callback){
        // subscribeOn takes effect wherever it sits in the chain, so placing it after observeOn
        // still runs the request on io and delivers the result on the main thread.
        RetrofitClient.getInstance()
                .createService(GoldApi.class)
                .signIn(carCode, userId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(sign -> {
                    // Every emitted ResSign reaches onSuccess, whatever it reports, because the
                    // sign calls have no isSuccess split.
                    if (callback != null) {
                        callback.onSuccess(sign);
                    }
                }, e -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
    }

    @Override
    public void fetchSignV2(String carCode, String userId, SignCallback callback){
        // Same pipeline as fetchSign, but it calls checkSignIn with the same carCode and userId.
        RetrofitClient.getInstance()
                .createService(GoldApi.class)
                .checkSignIn(carCode, userId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(sign -> {
                    if (callback != null) {
                        callback.onSuccess(sign);
                    }
                }, e -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
    }

    @Override
    public void getHonner(String carCode, HonnerCallback callback){
        // Uses the same observeOn/subscribeOn order as the sign calls, with the same main-thread
        // delivery.
        RetrofitClient.getInstance()
                .createService(GoldApi.class)
                .getMedalAmount(carCode)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(honner -> {
                    if (honner != null) {
                        // The reply's integer data is passed as the count; for example, data 3
                        // calls onCount(3).
                        if (callback != null) callback.onCount(honner.data);
                    }
                }, e -> {
                    // An error is turned into text and its message goes to onText. That message
                    // may be null when the Throwable has none.
                    callback.onText(e.getMessage());
                });
    }

    @Override
    public void logout(SimpleCallback callback) {
        RetrofitClient.getInstance()
                .createService(UserApi.class)
                .logout()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(resp -> {
                    // Logout reports only the success flag, and this method changes no session
                    // state itself.
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess();
                    } else {
                        if (callback != null) callback.onFailure(resp);
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }

    @Override
    public void getUserMsg(String carCode, UserMsgCallback callback) {
        // Use the cached account info if it belongs to the current user, otherwise load it from the server
        String homeJson = SessionStore.getHomeUserInfo();
        // A null or empty stored string counts as no cache, and the info is loaded from the
        // server.
        if (!TextUtils.isEmpty(homeJson)) {
            RespSvwAccMsg svwAccMsg = null;
            boolean useCache = false;
            try {
                // Parse errors, such as malformed JSON, land in the catch and fall back to the
                // server.
                svwAccMsg = new Gson().fromJson(homeJson, RespSvwAccMsg.class);
                // A parse that yields null, for example from the JSON literal null, or an object
                // without data is treated as no cache.
                if (svwAccMsg == null || svwAccMsg.data == null) {
                    fetchRemoteUserMsg(callback);
                } else {
                    String storeUserId = svwAccMsg.data.userId;
                    // A missing cached userId is replaced so that equals cannot be called on null.
                    // For example, a cached null against session id u1 compares the empty string
                    // to u1, and the data is fetched remotely.
                    if (TextUtils.isEmpty(storeUserId)) storeUserId = "";
                    String userId = SessionStore.getUserId();
                    // The cache is used only when it matches the current session user id exactly.
                    // A null session id never matches, so the info is reloaded.
                    if (storeUserId.equals(userId)) {
                        useCache = true;
                    } else {
                        fetchRemoteUserMsg(callback);
                    }
                }
            } catch (Exception e) {
                // The cached copy is reported after this block, so an exception thrown by
                // callback.onSuccess does not reach this catch.
                fetchRemoteUserMsg(callback);
            }
            // The cached copy is delivered synchronously on the calling thread, unlike the remote
            // path, which answers later on the main thread.
            if (useCache && callback != null) callback.onSuccess(svwAccMsg);

        } else {
            fetchRemoteUserMsg(callback);
        }
    }

    /**
     * Loads account info for the session user from ServiceApi, reading the user id from
     * SessionStore when the call is built. Being public, it can also be called directly to skip
     * the cache check in getUserMsg.
     */
    public void fetchRemoteUserMsg(UserMsgCallback callback) {
        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .getSvwAccountInfo(SessionStore.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(msg -> {
                    if (msg != null && msg.data != null) {
                        // The reply's userId is overwritten with the session id, so the cache
                        // written below passes getUserMsg's match for this user next time.
                        msg.data.userId = SessionStore.getUserId();
                        // The callback runs before the cache is written, so during onSuccess
                        // SessionStore still holds the previous entry.
                        if (callback != null) callback.onSuccess(msg);
                        SessionStore.setHomeUserInfo(new Gson().toJson(msg));
                    } else {
                        // A reply without data is reported as an error whose message is the
                        // server's error code, and nothing is cached in that case.
                        if (callback != null && msg != null) callback.onError(new Throwable(msg.getErrorCode()));
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }

    /**
     * Listener for getUserMsg and fetchRemoteUserMsg. Unlike the RespCallback family it has no
     * onResult, so every failure arrives as a Throwable.
     */
    public interface UserMsgCallback {
        void onSuccess(RespSvwAccMsg msg);
        void onError(Throwable e);
    }
}
