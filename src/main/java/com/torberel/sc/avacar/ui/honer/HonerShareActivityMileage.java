/*
 * Shows a mileage honor card with the user's avatar and nickname, and shares a screenshot of it to
 * a WeChat chat or the timeline. start passes a target string; initViews subtracts 50 to get the
 * mileage shown and divides that by 50 for the progress text. After layout, adjustShareSize fits
 * the card to a 665:932 shape within its parent and the screen width. The share dialog picks the
 * WeChat scene, and onResume and onStop use a stop counter so an old pending share is cleared on
 * entry and a pending one is reported at the second stop.
 */
package com.torberel.sc.avacar.ui.honer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.util.DensityUtils;
import com.torberel.sc.avacar.util.ScreenUtils;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.views.CircleImageView;
import com.torberel.sc.avacar.views.ShareDialog;
import com.torberel.sc.avacar.wxapi.ShareUtils;
import com.torberel.sc.avacar.wxapi.WXEntryActivity;

public class HonerShareActivityMileage extends BaseBleActivity implements View.OnClickListener {

    private TextView backView;

    private TextView titleView;

    private View shareView;

    private TextView mileageView;

    private CircleImageView userIcon;

    private TextView userName;

    private TextView progressView;

    private Button shareButton;

    private ViewGroup shareContainer;

    private RelativeLayout parentLayout;

    /**
     * WeChat scene for sending to a single chat, used by dialog option 0.
     */
    private int sessionScene = SendMessageToWX.Req.WXSceneSession;

    /**
     * WeChat scene for posting to the timeline, used by dialog option 1.
     */
    private int timelineScene = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * Counts onStop calls over this screen's life; it decides when the pending share is cleared
     * and when it is reported.
     */
    private int stopCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_honer_share2;
    }

    /**
     * The value must be a number in text form; initViews reads it back under the same "milage"
     * key.
     */
    public static void start(Context context, String mileage) {
        Intent intent = new Intent(context, HonerShareActivityMileage.class);
        intent.putExtra("milage", mileage);
        context.startActivity(intent);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        String milageStr = getIntent().getStringExtra("milage");
        // The cast applies to the parsed float before subtracting, e.g. "350.9" gives 350 - 50 =
        // 300; a missing or non-numeric extra throws here.
        int hoer = (int) Float.parseFloat(milageStr) - 50;

        shareContainer = (ViewGroup) findViewById(R.id.view_share_container);
        backView = (TextView) findViewById(R.id.tv_back);
        mileageView = (TextView) findViewById(R.id.num);
        mileageView.setText(String.valueOf(hoer));
        backView.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.avacar_honer_share);

        shareView = findViewById(R.id.rl_share_view);
        progressView = (TextView) findViewById(R.id.tv_honer_progress);

        // Integer division gives whole steps of 50, e.g. 300 and 320 both give 6.
        progressView.setText(String.format(context.getString(R.string.avacar_honer_get_mileage_desc), String.valueOf(hoer / 50)));

        userIcon = (CircleImageView) findViewById(R.id.iv_user_icon);
        userName = (TextView) findViewById(R.id.tv_user_name);

        shareButton = (Button) findViewById(R.id.btn_share);

        parentLayout = (RelativeLayout) findViewById(R.id.share_view_parent);

        // Sizing is posted to run after layout, when the card and its parent have measured sizes.
        adjustShareSize();

        // The default avatar shows while loading and on error; skipping the memory cache means a
        // changed avatar is fetched again instead of reused.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .dontAnimate()
                .placeholder(R.mipmap.avacar_user_default_icon)
                .error(R.mipmap.avacar_user_default_icon)
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        Glide.with(this)
                .load(SessionStore.getUserIcon())
                .apply(options)
                .into(userIcon);

        userName.setText(SessionStore.getNickname());
    }

    private void adjustShareSize() {
        shareView.post(() -> {
            int shareWidth = shareView.getMeasuredWidth();
            // Height follows width at 932:665, e.g. width 665 gives 932 and width 1000 gives 1401.
            int shareHeight = shareWidth * 932 / 665;

            int parentHeight = parentLayout.getMeasuredHeight();
            int shareReqWidth = shareWidth;
            int shareReqHeight = shareHeight;
            // If the card would be taller than its parent, the parent height is used and the width
            // derived, e.g. parent 800 gives width 665 * 800 / 932 = 570.
            if (shareHeight > parentHeight) {
                shareReqHeight = parentHeight;
                shareReqWidth = 665 * parentHeight / 932;
            }

            int[] screenSize = ScreenUtils.getScreenSize(this);

            //预留两边各留 12dp
            if (screenSize[0] - shareReqWidth < DensityUtils.dp2px(this.context, 24.0F)) {
                // If less than 24dp of screen width would be left, the width is cut to screen
                // width minus 24dp and the height recomputed at the same ratio, e.g. screen 1080
                // with 24dp = 72 px gives 1008 by 1412.
                shareReqWidth = screenSize[0] - DensityUtils.dp2px(this.context, 24.0F);
                shareReqHeight = shareReqWidth * 932 / 665;
            }


            // The cast needs RelativeLayout params; if the cast or update throws, the error is
            // printed and the card keeps its layout size.
            try {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        shareView.getLayoutParams();
                params.width = shareReqWidth;
                params.height = shareReqHeight;
                shareView.setLayoutParams(params);
                shareView.postInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void initData() {
        backView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void onBluetoothStateChanged(boolean isOpen) {
        updateTitleIcon(isOpen);
    }

    private void updateTitleIcon(boolean isOpen) {
        int resId = isOpen ? R.mipmap.ble_yes : R.mipmap.ble_no;
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == shareButton) {
            showShareDialog();
        }
    }

    private void shareImage(int scene) {
        // The image is taken from the card as drawn, so it is sized by adjustShareSize and
        // includes the avatar only once it has loaded.
        Bitmap shareBitmap = BitmapUtils.captureView(shareView);
        if (shareBitmap != null) {
            sendToWx(shareBitmap, scene);
        } else {
            Toast.makeText(getApplicationContext(), R.string.get_share_image_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showShareDialog() {
        // Dialog option 0 sends to a chat and 1 to the timeline; any other index does nothing.
        ShareDialog.showShareDialog(this, clickWhich -> {
            switch (clickWhich) {
                case 0:
                    shareImage(sessionScene);
                    break;

                case 1:
                    shareImage(timelineScene);
                    break;

                default:
                    break;
            }
        });
    }

    private void sendToWx(Bitmap bitmap, int wxScene) {
        ShareUtils.shareImage(context, bitmap, wxScene, ShareUtils.TYPE_SHOP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume before the first stop clears any earlier pending share, so a share made
        // from here is still pending at the second stop.
        if (stopCount == 0) {
            // 进入页面时清空上次的分享结果
            WXEntryActivity.setPendingShare(false, "", "");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops from any cause are counted, so the second stop does not have to follow a share.
        stopCount += 1;

        // The result is reported only on the second stop, and only if a share is still pending.
        if (stopCount == 2) {
            // 第二次 onStop 时检查是否有待处理的分享
            if (WXEntryActivity.isPendingShare()) {
                WXEntryActivity.reportShareResult();
            }
        }
    }


}
