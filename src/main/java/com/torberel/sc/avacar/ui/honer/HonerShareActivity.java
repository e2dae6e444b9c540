/*
 * Shows a share card for one honour record (oil, mileage or car status) and sends a screenshot of
 * it to WeChat. initView looks up the views, then bindData reads the static sharedData and picks
 * one of the bind methods by the record's runtime type to fill in the card. Pressing the share
 * button opens a SharePopupWindow whose two choices go through popupClickListener to
 * captureAndShare, which draws shareView into a bitmap and passes it to sendImageToWx. sharedData
 * is cleared in onDestroy, so each visit only shows what was placed there before this screen was
 * created.
 */
package com.torberel.sc.avacar.ui.honer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.net.entity.honer.HonerCarStat;
import com.torberel.sc.avacar.net.entity.honer.HonerMileage;
import com.torberel.sc.avacar.net.entity.honer.HonerOil;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.ui.base.BaseActivity;
import com.torberel.sc.avacar.views.CircleImageView;
import com.torberel.sc.avacar.views.SharePopupWindow;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class HonerShareActivity extends BaseActivity implements View.OnClickListener{

    private IWXAPI wxApi;
    private TextView titleText;
    private TextView backText;
    private TextView treesText;
    private TextView mileageTargetText;
    private TextView progressText;
    private TextView mileageText;
    private TextView typeText;
    private TextView userNameText;
    private CircleImageView userIcon;
    private TextView lookText;
    private TextView leftNoticeText;
    private View yeziView;
    private View mileageNumView;
    private Button shareButton;
    private SharePopupWindow sharePopup;
    private ImageView captureImage;
    private View shareView;
    private ViewGroup container;
    private View mileageTopView;
    private View oilTopView;
    /**
     * Read once by bindData during initView and set back to null in onDestroy; a null value or any
     * type other than HonerOil, HonerMileage or HonerCarStat leaves the card with its layout
     * defaults.
     */
    public static Object sharedData;
    /**
     * WeChat target scenes: friendsScene sends to a single chat, barScene posts to the timeline;
     * the popup picks one of them per share.
     */
    private int friendsScene = SendMessageToWX.Req.WXSceneSession;
    private int barScene = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * Dismisses the popup before capturing, then maps the tapped popup item to a scene; ids other
     * than the two share items only close the popup.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sharePopup.dismiss();
            switch (v.getId()) {
                case R.id.tv_go_wx_friends:
                    captureAndShare(friendsScene);
                    break;
                case R.id.tv_go_wx_bar:
                    captureAndShare(barScene);
                    break;
            }
        }
    };

    /**
     * Captures exactly what shareView currently shows, including the text and backgrounds set by
     * the bind method, as one bitmap.
     */
    private void captureAndShare(int scene) {
        shareView.setDrawingCacheEnabled(true);
        // The cache bitmap is copied because turning the drawing cache off on the next line
        // destroys the cached bitmap, which would leave nothing to send.
        Bitmap bitmap = Bitmap.createBitmap(shareView.getDrawingCache());
        shareView.setDrawingCacheEnabled(false);
        if (bitmap != null) {
            sendImageToWx(bitmap, scene);
        } else {
            Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The full bitmap becomes the image payload, while a 150 by 150 scaled copy, compressed to PNG
     * bytes, becomes the preview thumbnail; the thumbnail is made before the source bitmap is
     * recycled.
     */
    private void sendImageToWx(Bitmap bitmap, int scene) {
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        message.thumbData = BitmapUtils.compressToPng(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives the request an id of "img" followed by the current time in milliseconds.
        req.transaction = buildTransaction("img");
        req.message = message;
        req.scene = scene;
        // sendReq only reports whether the request was handed to WeChat; the result is logged and
        // no failure message is shown.
        boolean result = wxApi.sendReq(req);
        Logger.log("SHARE_WX", "sendFlag: " + result);
    }

    /**
     * Styles the card for a car-status record: car-status background, white name and "look" text,
     * the mileage header shown instead of the oil header.
     */
    private void bindCarStat(HonerCarStat data) {
        shareView.setBackgroundResource(R.mipmap.avacar_car_stat_new);
        this.leftNoticeText.setText(R.string.avacar_honer_carstat_cur_tar);
        this.leftNoticeText.setVisibility(View.INVISIBLE);
        this.typeText.setText(R.string.avacar_honer_carstat);
        this.userNameText.setTextColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.colorWhite));
        this.lookText.setTextColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.colorWhite));
        this.oilTopView.setVisibility(View.GONE);
        this.mileageTopView.setVisibility(View.VISIBLE);
        // The target string is parsed as a float, cut to an int, then lowered by 50; for example
        // "250.9" becomes 250 and then 200, which is put into both placeholders of the target
        // text. A non-numeric target throws NumberFormatException.
        int target = (int) Float.parseFloat(data.getTarget()) - 50;
        this.mileageTargetText.setText(String.format(getString(R.string.avacar_honer_mileage_target), target + "", target + ""));
        this.progressText.setText(getString(R.string.avacar_honer_share_notice_carstat));
    }

    /**
     * Styles the card for a mileage record like bindCarStat, but also shows the mileage number
     * view and puts the computed value into mileageText and the progress notice.
     */
    private void bindMileage(HonerMileage data) {
        shareView.setBackgroundResource(R.mipmap.avacar_mileage_bg);
        this.mileageNumView.setVisibility(View.VISIBLE);
        this.typeText.setText(R.string.avacar_honer_mileage);
        this.leftNoticeText.setVisibility(View.INVISIBLE);
        this.userNameText.setTextColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.colorWhite));
        this.lookText.setTextColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.colorWhite));
        this.oilTopView.setVisibility(View.GONE);
        this.mileageTopView.setVisibility(View.VISIBLE);
        int target = (int) Float.parseFloat(data.getTarget()) - 50;
        // Shrinks the font as the number gains digits so it fits the number view: 99 gets size 18,
        // 1184 (from a target of "1234.7") gets 14, and anything from 100000 up gets 10.
        if (target < 100) {
            mileageText.setTextSize(18);
        } else if (target < 1000) {
            mileageText.setTextSize(16);
        } else if (target < 10000) {
            mileageText.setTextSize(14);
        } else if (target < 100000) {
            mileageText.setTextSize(12);
        } else {
            mileageText.setTextSize(10);
        }
        this.mileageText.setText(target + "");
        this.mileageTargetText.setText(String.format(getString(R.string.avacar_honer_mileage_target), target + "", target + ""));
        this.progressText.setText(String.format(getString(R.string.avacar_honer_share_notice_mileage), target + ""));
    }

    /**
     * Only fills in the tree count, shows the leaf view and sets the oil notice; the background,
     * headers and text colours are left as the layout defines them.
     */
    private void bindOil(HonerOil data) {
        this.treesText.setText(data.getTrees());
        this.yeziView.setVisibility(View.VISIBLE);
        this.progressText.setText(getString(R.string.avacar_honer_share_notice_oil));
    }

    /**
     * A null type yields just the millisecond timestamp; any other type is used as a prefix.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Created here so it exists before the share button can be pressed; sendImageToWx uses it
        // for every share.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        container = (ViewGroup) findViewById(R.id.view_share_container);
        backText = (TextView) findViewById(R.id.tv_back);
        backText.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.avacar_honer_share);
        shareView = findViewById(R.id.rl_share_view);
        yeziView = findViewById(R.id.view_yezi);
        mileageNumView = findViewById(R.id.view_mileage_num);
        mileageText = (TextView) findViewById(R.id.tv_cur_mileage);
        progressText = (TextView) findViewById(R.id.tv_honer_progress);
        leftNoticeText = (TextView) findViewById(R.id.tv_left_notice);
        treesText = (TextView) findViewById(R.id.tv_trees);
        mileageTargetText = (TextView) findViewById(R.id.tv_mileage);
        oilTopView = findViewById(R.id.rl_top_oil);
        mileageTopView = findViewById(R.id.rl_top_mileage);
        typeText = (TextView) findViewById(R.id.tv_honer_type);
        userIcon = (CircleImageView) findViewById(R.id.iv_user_icon);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        lookText = (TextView) findViewById(R.id.tv_honer_look);
        shareButton = (Button) findViewById(R.id.btn_share);
        captureImage = (ImageView) findViewById(R.id.iv_capture);

        // The card is filled from sharedData before the avatar and nickname are set, so the share
        // capture always contains the bound record plus the current user's icon and name.
        bindData();
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().dontAnimate().placeholder(R.mipmap.avacar_user_default_icon).error(R.mipmap.avacar_user_default_icon).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        com.bumptech.glide.Glide.with(this)
                .load(SessionStore.getUserIcon())
                .apply(options)
                .into(userIcon);
        userNameText.setText(SessionStore.getNickname());
    }

    @Override
    protected void onConnectionChanged(boolean success) {
        setConnectionIcon(success);
    }

    /**
     * setBounds is needed because setCompoundDrawables draws the drawable with the bounds it
     * already has; without them the icon would have zero size.
     */
    private void setConnectionIcon(boolean success) {
        int iconRes = success ? R.mipmap.ble_yes : R.mipmap.ble_no;
        Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(mContext, iconRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleText.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_honer_share;
    }

    @Override
    public void initListener() {
        backText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backText) {
            finish();
        } else if (v == shareButton) {
            showSharePopup();
        }
    }

    /**
     * A new popup is built on each press and kept in sharePopup so the popup's click listener can
     * dismiss it.
     */
    private void showSharePopup() {
        sharePopup = new SharePopupWindow(this, popupClickListener);
        sharePopup.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Dispatches on the runtime type of sharedData; the checks are exclusive, so only one bind
     * method runs.
     */
    private void bindData() {
        if (sharedData != null) {
            if (sharedData instanceof HonerOil) {
                bindOil((HonerOil) sharedData);
            } else if (sharedData instanceof HonerMileage) {
                bindMileage((HonerMileage) sharedData);
            } else if (sharedData instanceof HonerCarStat) {
                bindCarStat((HonerCarStat) sharedData);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedData = null;
    }
}
