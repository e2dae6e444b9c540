/*
 * Turns a server error code string into a reaction in the UI. Most codes show a toast whose string
 * resource is named after the code, and a few are ignored. Codes 10300 and 10304 blank the stored
 * trip, parking and session data and return to login, at most once per 3000 ms guard window. 10303
 * hands off to LogoutHandler.forceLogout, and 10301 starts a background token refresh. A refresh
 * that fails with 10301 or 10304 in turn clears the login state, so the two paths meet in
 * clearLoginState. The only shared state is the refreshing flag, which keeps at most one refresh
 * request in flight.
 */
package com.torberel.sc.avacar.net.config;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torberel.sc.ActivityTracker;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.entity.resp.RespRefushToken;
import com.torberel.sc.avacar.ui.prefs.ConfigStore;
import com.torberel.sc.avacar.ui.user.login.LoginActivity;
import com.torberel.sc.avacar.util.LogoutHandler;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ResponseErrorHandler {

    /**
     * Set through compareAndSet before a refresh request is sent. It is reset in both the result
     * callback and the error callback, so a later 10301 can start a new refresh.
     */
    private static AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * A null or empty code returns before anything is logged. Any code without a case falls to the
     * empty default and has no effect beyond the log line.
     */
    public static void handleErrorCode(String errorCode) {

        if (TextUtils.isEmpty(errorCode)) {
            return;
        }

        // Every non-empty code is logged, including ones that get no reaction.
        Logger.log("STATE_CODE", "showErrorInfo: " + errorCode);

        // A String switch compares with equals, so codes must match exactly; for example, "10001 "
        // with a trailing space falls to default.
        switch (errorCode) {

            case "10001":

                // Each toast case reads the resource avacar_resp_code_<code> through the
                // application context, so no Activity is needed. Supporting a new code takes both
                // a case here and a matching string resource.
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10001));
                break;

            case "10002":
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10002));
                break;

            case "10003":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10003));
                break;

            case "10004":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10004));
                break;

            case "10005":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10005));
                break;

            case "10006":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10006));
                break;

            case "10007":
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10007));
                break;

            case "10008":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10008));
                break;

            case "10009":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10009));
                break;

            case "10010":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10010));
                break;

            case "10011":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10011));
                break;

            case "10012":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10012));
                break;

            case "10013":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10013));
                break;

            case "10200":
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10200));
                break;

            case "10201":
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10201));
                break;

            case "10202":
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10202));
                break;

            case "10203":
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10203));
                break;

            case "10204":
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10204));
                break;

            case "10101":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10101));
                break;

            case "10102":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10102));
                break;

            case "10103":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10103));
                break;

            case "10104":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10104));
                break;

            case "10105":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10105));
                break;

            case "10106":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10106));
                break;

            case "10107":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10107));
                break;

            case "10108":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10108));
                break;

            case "10109":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10109));
                break;

            case "10111":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10111));
                break;

            case "10112":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10112));
                break;

            case "10117":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10117));
                break;

            case "10300":

                // The guard is asked about a 3000 ms window, and clearing runs only when it
                // returns false. This way, several failing responses that arrive together do not
                // each show the toast and restart the login screen.
                if (!RapidClickGuard.isRapidClickWithin(3000)) {   // if it has't already show, then show

                    clearLoginState();
                }

                break;

            case "10301":

                // refresh token
                refreshToken();
                // refreshToken returns at once and the request runs later. The request that
                // carried this code is not retried here.
                break;

            case "10303":

                // Unlike 10300 and 10304, this branch neither shows the login toast nor blanks any
                // stored values itself; everything is left to forceLogout.
                LogoutHandler.forceLogout();
                break;

            case "10304":

                // Same guarded path as 10300, and it shares the same 3000 ms window with it.
                if (!RapidClickGuard.isRapidClickWithin(3000)) {   // if it has't already show, then show

                    clearLoginState();
                }

                break;

            case "10309":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10309));

                break;

            case "10305":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10305));
                break;

            case "10306":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10306));
                break;

            case "10307":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10307));
                break;

            case "10308":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10308));
                break;

            case "10310":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10310));
                break;

            case "10311":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10311));
                break;

            case "10312":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10312));
                break;

            case "10500":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10500));
                break;

            case "10501":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10501));
                break;

            case "10502":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10502));
                break;

            case "10503":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10503));
                break;

            case "10505":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10505));
                break;

            case "10506":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10506));
                break;

            case "10507":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10507));
                break;

            case "10508":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10508));
                break;

            case "10509":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10509));
                break;

            case "10510":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10510));
                break;

            case "10511":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10511));
                break;

            case "10512":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10512));
                break;

            case "10513":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10513));
                break;

            case "10514":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10514));
                break;

            case "10515":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10515));
                break;

            case "10516":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10516));
                break;

            case "10517":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10517));
                break;

            case "10518":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10518));
                break;

            case "10519":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10519));
                break;

            case "10520":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10520));
                break;

            case "10521":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10521));
                break;

            case "10522":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10522));
                break;

            case "10523":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10523));
                break;

            case "10524":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10524));
                break;

            case "10525":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10525));
                break;

            case "10526":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10526));
                break;

            case "10527":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10527));
                break;

            case "10529":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10529));
                break;

            case "10110":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10110));
                break;

            case "10530":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10530));
                break;

            case "10531":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10531));
                break;

            case "10532":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10532));
                break;

            case "10533":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10533));
                break;

            case "10534":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10534));
                break;

            case "10537":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10537));
                break;

            case "10538":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10538));
                break;

            case "10539":

                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.avacar_resp_code_10539));
                break;

            // 10000, 10535 and 10536 are listed with no action. They behave the same as the
            // default branch but are kept as known codes.
            case "10000":
                break;

            case "10535":
                break;

            case "10536":
                break;

            default:


        }
    }

    /**
     * Resets the stored flag key_main_dialog_is_showd to false, then opens the login screen.
     * FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the application
     * context, which is not an Activity. finishAllExcept then closes every other tracked screen
     * while leaving LoginActivity open.
     */
    public static void logout() {

        ConfigStore.setBoolean("key_main_dialog_is_showd", false);
        Intent intent = new Intent(MyApplication.getAppContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getAppContext().startActivity(intent);
        ActivityTracker.finishAllExcept(LoginActivity.class);

    }

    /**
     * The work hops to AsyncTask's thread pool, and compareAndSet lets only the first caller
     * through. A call made while a refresh is running is dropped, not queued, so a burst of 10301
     * responses sends a single request. The request runs on the IO scheduler, and its callbacks
     * run on the main thread, where clearLoginState can show a toast and start an activity.
     */
    private static void refreshToken() {
        Logger.log("", "refreshToken start");

        AsyncTask.THREAD_POOL_EXECUTOR.execute(() ->

        {

            if (refreshing.compareAndSet(false, true)) {

                RetrofitClient.getInstance().createService(ServiceApi.class)

                        .refreshToken()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(resp -> {

                                    Logger.log("", "refreshToken RESP: " + resp);

                                    if (resp.success) {

                                        Logger.log("", "refreshToken success");

                                        RespRefushToken.DataBean data = resp.data;

                                        // Only the access token and its expiry time are stored. A
                                        // successful response without data leaves the session
                                        // unchanged.
                                        if (data != null) {

                                            SessionStore.setToken(data.accessToken);
                                            SessionStore.setExpireTime(data.accessTokenExprTime);
                                        }

                                    } else {
                                        Logger.log("", "refreshToken failed");

                                        //  10301 刷新的refreshToken过期 || 10304 用户没token
                                        if (resp.errorCode.equals("10301") || resp.errorCode.equals("10304")) {
                                            // A failure with any other code is only logged, and
                                            // the session is left as it is.
                                            clearLoginState();
                                        }
                                    }


                                    // The flag is reset only after the new token has been stored,
                                    // so a refresh started next will see the updated values.
                                    refreshing.getAndSet(false);

                                }


                                , throwable -> {
                                    // Network or parsing errors reset the flag without clearing
                                    // the login, so the user stays signed in with the current
                                    // token.
                                    throwable.printStackTrace();
                                    Logger.log("", "refreshToken error");
                                    refreshing.getAndSet(false);
                                });
            }

        });
    }

    /**
     * Writes empty strings, rather than removing the entries, for nine SecurePrefs keys and six
     * SessionStore values, then calls logout. The refresh token, device id and user id are not
     * among the values changed here.
     */
    private static void clearLoginState() {

        // The toast is shown first, before the stored values are blanked.
        ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.you_need_login_again));

        SecurePrefs.putSecureString(MyApplication.getAppContext(), "LastParkPlace", "");
        SecurePrefs.putSecureString(MyApplication.getAppContext(), "LastParkTime", "");
        SecurePrefs.putSecureString(MyApplication.getAppContext(), "LastParkTimeSec", "");
        SecurePrefs.putSecureString(MyApplication.getAppContext(), "TripOilWear", "");
        SecurePrefs.putSecureString(MyApplication.getAppContext(), "TripMileage", "");
        SecurePrefs.putSecureString(MyApplication.getAppContext(), "TripDuration", "");
        SecurePrefs.putSecureString(MyApplication.getAppContext(), "LastCarLat", "");
        SecurePrefs.putSecureString(MyApplication.getAppContext(), "LastCarLng", "");
        SecurePrefs.putSecureString(MyApplication.getAppContext(), "PlateNumber", "");

        SessionStore.setToken("");
        SessionStore.setPin("");
        SessionStore.setVin("");
        SessionStore.setWebToken("");
        SessionStore.setUserIcon("");
        SessionStore.setVehicleImg("");

        // Runs last, so the login screen opens only after every value above has been blanked.
        logout();

    }
}
