/*
 * Receives WeChat Open SDK callbacks: handleIntent in onCreate and onNewIntent dispatches to onReq
 * or onResp. onResp shows a toast for the result code and then finishes the activity. Static state
 * holds the last share sent by ShareUtils, with its type code and transaction id. A successful
 * response triggers reportShareResult, which calls the medal API with that type and the user id.
 * Success sets a matching first-share preference, and both success and failure clear the stored
 * pair.
 */
package com.torberel.sc.avacar.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.api.GoldApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.util.AppStatusPrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Index 0 holds the share type code and index 1 the transaction id; an empty string in either
     * slot means there is nothing to report.
     */
    private static String[] sharedParams = new String[]{"", ""};
    private static boolean pendingShare = false;

    /**
     * Passing false only clears the flag and keeps the stored type and id.
     */
    public static void setPendingShare(boolean shared, String reqId, String shareType) {
        pendingShare = shared;
        if (shared) {
            sharedParams[0] = shareType;
            sharedParams[1] = reqId;
        }
    }

    public static boolean isPendingShare() {
        return pendingShare;
    }

    /**
     * Returns without a request when either stored value is empty. The request runs on the io
     * scheduler and its result is handled on the main thread; the callbacks read sharedParams when
     * they run, not when the request was made.
     */
    @SuppressLint("CheckResult")
    public static void reportShareResult() {
        String shareType = sharedParams[0];
        String reqId = sharedParams[1];
        if (TextUtils.isEmpty(shareType) || TextUtils.isEmpty(reqId)) {
            return;
        }
        GoldApi shareImageApi = RetrofitClient.getInstance().createService(GoldApi.class);
        shareImageApi.activateMedal(SessionStore.getUserId(), sharedParams[0])
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResp>() {
                    @Override
                    public void accept(BaseResp baseResponse) {
                        // Type 6 marks the first trip share, 3 the first monthly report share and
                        // 4 the first honor share; any other type sets nothing but still clears
                        // the pair.
                        if (sharedParams[0].equals(String.valueOf(ShareUtils.TYPE_ORDER))) {
                            AppStatusPrefs.setFirstShareTrip(true);
                        } else if (sharedParams[0].equals(String.valueOf(ShareUtils.TYPE_MINE))) {
                            AppStatusPrefs.setFirstShareMonthReport(true);
                        } else if (sharedParams[0].equals(String.valueOf(ShareUtils.TYPE_SHOP))) {
                            AppStatusPrefs.setFirstShareHonor(true);
                        }
                        sharedParams[0] = "";
                        sharedParams[1] = "";
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        sharedParams[0] = "";
                        sharedParams[1] = "";
                    }
                });
    }

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.entry);

        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);

        // Dispatches the launching intent to onReq or onResp; an exception is printed and the
        // activity stays open with its layout.
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent before it is dispatched like
        // the first one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Any request coming from WeChat clears the pending-share flag, whatever its type.
        pendingShare = false;
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                onGetMessage();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                logShowMessage((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        int result;

        switch (resp.errCode) {
            // Only a successful response reports the share; cancel, denial and other codes just
            // show their message.
            case com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                reportShareResult();
                break;
            case com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        // Finishing right after the toast means the activity stays open only as long as one
        // callback takes.
        finish();
    }

    private void onGetMessage() {

    }

    private void logShowMessage(ShowMessageFromWX.Req _req) {
        WXMediaMessage msg = _req.message;
        // The cast assumes the shown message carries an app extend object and throws for any other
        // media type.
        WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;

        StringBuffer sb = new StringBuffer();
        sb.append("description: ");
        sb.append(msg.description);
        sb.append("\n");
        sb.append("extInfo: ");
        sb.append(obj.extInfo);
        sb.append("\n");
        sb.append("filePath: ");
        sb.append(obj.filePath);

    }

}
