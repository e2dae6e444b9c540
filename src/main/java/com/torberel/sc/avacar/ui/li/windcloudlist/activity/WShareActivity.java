/*
 * Shows a shareable card with the user's rank, avatar, nickname and a message passed in through
 * start(). initViews reads the intent extras, fills the views and schedules a resize of the card
 * to fit the screen. onResume reloads the avatar and switches between two card styles, split at
 * rank 100. The share button opens ShareDialog, captures the card view as a bitmap and hands it to
 * ShareUtils with the chosen target.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.util.DensityUtils;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.ScreenUtils;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.views.CircleImageView;
import com.torberel.sc.avacar.views.ShareDialog;
import com.torberel.sc.avacar.wxapi.ShareUtils;

public class WShareActivity extends BaseLocationActivity implements View.OnClickListener {


    private  int[] screenSize ;

    private ImageView qrCode, rightIv;
    private ImageView goldBadge;
    private CircleImageView userAvatar;
    private TextView userNameText, rankLabel;
    private TextView shareMsgText;
    private View shareView, titleLayout;
    private Button shareButton;
    private TextView titleText;

    private View normalShareView;
    private int rank;
    private String shareMsg;

    @Override
    public int getLayoutId() {
        return R.layout.activity_windclould_share;
    }


    /**
     * Passes the rank and the subject text as the "rankNum" and "shareMsg" extras that initViews
     * reads back.
     */
    public static void start(Context context,int rankNum,String shareMsg) {
        Intent intent = new Intent(context, WShareActivity.class);
        intent.putExtra("rankNum",rankNum);
        intent.putExtra("shareMsg",shareMsg);
        context.startActivity(intent);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // adjustShareView reads screenSize, so it has to be set before that call below.
        screenSize = ScreenUtils.getScreenSize(this);
        // A missing extra reads as 0, which bindViews shows as "-" and onResume styles as a rank
        // under 100.
        rank=getIntent().getIntExtra("rankNum",0);
        shareMsg=getIntent().getStringExtra("shareMsg");
        bindViews();
        adjustShareView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The avatar loads on every resume, so it follows the current session icon.
        ImageLoader.load(userAvatar, SessionStore.getUserIcon(), ImageLoader.defaultOption );
        // Ranks below 100, including 0 or negative, show the normal share view, the gold badge,
        // the second background and white rank text. Other ranks hide the normal view and use the
        // orange text. The badge becomes INVISIBLE rather than GONE, so its space stays in the
        // layout.
        if(rank<100){
            normalShareView.setVisibility(View.VISIBLE);

            goldBadge.setVisibility(View.VISIBLE);
            shareView.setBackgroundResource(R.mipmap.avacar_windclould_share_bg2);
            rankLabel.setTextColor(ContextCompat.getColor(this.context,R.color.colorWhite));
        }else{
            normalShareView.setVisibility(View.GONE);

            goldBadge.setVisibility(View.INVISIBLE);
            shareView.setBackgroundResource(R.mipmap.avacar_windclould_share_bg);
            rankLabel.setTextColor(ContextCompat.getColor(this.context,R.color.honer_detail_orange_color));
        }
    }


    private void bindViews() {
        normalShareView = findViewById(R.id.share_normal);

        shareMsgText=findViewById(R.id.shareMsg);
        goldBadge=findViewById(R.id.goldPic);
        rightIv=findViewById(R.id.iv_right);
        qrCode=findViewById(R.id.erweima);
        userAvatar=findViewById(R.id.userPhoto);
        userNameText=findViewById(R.id.userName);
        rankLabel=findViewById(R.id.userRankNum);
        shareView=findViewById(R.id.rl_share_view);
        titleLayout=findViewById(R.id.layout_title);
        shareButton=findViewById(R.id.btn_share);
        titleText=findViewById(R.id.tv_title);
        rightIv.setVisibility(View.GONE);
        shareButton.setOnClickListener(this);
        TextView back = findViewById(R.id.tv_back);
        back.setOnClickListener(this);
        titleText.setText(getString(R.string.avacar_honer_share));
        // A rank of 0 or less displays as "-".
        rankLabel.setText(rank<=0?"-":String.valueOf(rank));
        userNameText.setText(SessionStore.getNickname());
        shareMsgText.setText(shareMsg);
    }

    private void adjustShareView() {

        // Posting to the view runs this after layout. Before that, the measured heights of the
        // title and button would still be 0.
        shareView.post(() -> {
            int titleHeight  =titleLayout.getMeasuredHeight() ;
            int buttonHeight= shareButton.getMeasuredHeight();

            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            // 剩余总空间 = 屏幕高度 - 标题高度 - 按钮高度 - 状态栏高度 - 上下各20dp边距
            int remainTotalHeight = screenSize[1] - titleHeight - buttonHeight - statusBarHeight - (2 * DensityUtils.dp2px(this.context,20));

            int mH, mW;
            // 初始计算宽高（比例240:333）
            mW = remainTotalHeight * 240 / 333;
            mH = remainTotalHeight;

            // 宽度超出屏幕时逐步缩小
            if (mW > screenSize[0]) {
                do {
                    mW -= 2; // 每次减小2px
                    mH = mW * 333 / 240; // 按比例同步调整高度
                } while (mW >= screenSize[0]);
            }

            // The size is applied only when the parent is a RelativeLayout, because the params are
            // cast to RelativeLayout.LayoutParams. Otherwise the card keeps its layout size.
            if (shareView.getParent() instanceof RelativeLayout) {
                RelativeLayout container = (RelativeLayout) shareView.getParent();
                int containerW =container.getMeasuredWidth();
                int containerH =container.getMeasuredHeight();
                RelativeLayout.LayoutParams shareParams = (RelativeLayout.LayoutParams) shareView.getLayoutParams();
                // 应用宽高
                shareParams.width = mW;
                shareParams.height = mH;

                // 更新布局
                shareView.setLayoutParams(shareParams);
                shareView.postInvalidate();
            }
        });
    }







    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_share:
                showShareDialog();
                break;
        }
    }

    private void showShareDialog() {
        // The bitmap is captured when a choice is made, so it reflects the card as it is then. The
        // choice index is passed straight through as ShareUtils' target argument.
        ShareDialog.showShareDialog(WShareActivity.this, choice -> {
            Bitmap bitmap = BitmapUtils.captureView(shareView);
            switch (choice) {
                case 0: // 分享给好友
                    ShareUtils.shareImage(WShareActivity.this.context, bitmap, 0, ShareUtils.MAX_SIZE);
                    break;
                case 1: // 分享给朋友圈
                    ShareUtils.shareImage(WShareActivity.this.context, bitmap, 1, ShareUtils.MAX_SIZE);
                    break;
            }
        });
    }


}
