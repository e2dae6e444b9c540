/*
 * Builds WeChat share requests for a web link or an image and sends them through the Open SDK. If
 * WeChat is not installed, it shows a toast and stops. Each sent request is registered with
 * WXEntryActivity.setPendingShare under its transaction id and the caller's type code. That lets
 * the result callback later report a successful share to the server.
 */
package com.torberel.sc.avacar.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareUtils {
    private static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Type codes callers pass as the last share argument; WXEntryActivity compares the stored type
     * against them to pick which first-share preference to set.
     */
    public static int TYPE_MINE = 3;
    public static int TYPE_SHOP = 4;
    public static int TYPE_ORDER = 6;

    public static int MAX_SIZE = 100;

    /**
     * 将网页链接分享到微信
     */
    public static void shareWebpage(Context context, String url, String title, String des, int shareType, int type) {
        // An empty or null url returns without any toast or request.
        if (TextUtils.isEmpty(url)) return;
        final String wxUrl = url;
        IWXAPI weChatApi = WXAPIFactory.createWXAPI(context, APP_ID);
        if (!weChatApi.isWXAppInstalled()) {
            ToastUtils.showToast(context.getString(R.string.please_down_wx_first));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = wxUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;

        Bitmap thumbBmp;
        // The "Uat" environment gets its own thumbnail logo, and every other value uses the
        // standard one.
        switch (ApiUrls.environment) {
            case "Uat":
                thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_logo_uat);
                break;
            default:
                thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_logo);
                break;
        }
        msg.thumbData = BitmapUtils.compressToPng(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // shareType goes straight into the SDK scene field, which picks the destination.
        req.scene = shareType;

        weChatApi.sendReq(req);
        // The share is registered after sendReq with the transaction id built above, so onResp in
        // WXEntryActivity can report it.
        WXEntryActivity.setPendingShare(true, req.transaction, String.valueOf(type));
    }

    /**
     * 将需要分享的图片传递给微信好朋友或朋友圈
     */
    public static void shareImage(Context context, final Bitmap weChatBitmap, int shareType, int type) {
        // 按原图宽高比计算缩略图尺寸，长边为150
        int thumbWith = 150;
        int thumbHeight;
        int width = weChatBitmap.getWidth();
        int height = weChatBitmap.getHeight();
        if (width > height) {
            thumbHeight = (int) (150 / ((float) width / height));
        } else if (width == height) {
            thumbHeight = 150;
        } else {
            thumbWith = (int) (150 / ((float) height / width));
            thumbHeight = 150;
        }
        IWXAPI weChatApi = WXAPIFactory.createWXAPI(context, APP_ID);
        if (!weChatApi.isWXAppInstalled()) {
            ToastUtils.showToast(context.getString(R.string.please_down_wx_first));
            // 回收传入的bitmap
            weChatBitmap.recycle();
            return;
        }
        WXImageObject imageObject = new WXImageObject(weChatBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // 生成缩略图
        Bitmap imgBitmap = Bitmap.createScaledBitmap(weChatBitmap, thumbWith, thumbHeight, true);
        // 回收传入的bitmap
        weChatBitmap.recycle();
        msg.thumbData = BitmapUtils.compressToPng(imgBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = shareType;
        weChatApi.sendReq(req);
        WXEntryActivity.setPendingShare(true, req.transaction, String.valueOf(type));
    }

    /**
     * The id is the prefix followed by the current time in milliseconds, such as "img" plus that
     * number; a null prefix yields the number alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
