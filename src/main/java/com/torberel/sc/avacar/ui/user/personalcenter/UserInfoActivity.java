/*
 * Android screen that shows the signed-in user's profile: avatar, nickname, masked phone, PIN and
 * bind state, sign-in streak, honour and gold counts, and a membership tier row. On creation it
 * fills the views from cached SessionStore values, then asks the presenter for fresh user info,
 * sign state, progress and membership; the PersonalInfoView callbacks update the views and write
 * fresh values back to SessionStore. An avatar change runs from a sheet dialog through a
 * permission check, the camera or the gallery, and a crop into cropPhotoFile. A worker thread then
 * decodes and recompresses the image and posts MSG_POST_AVATAR so MessageHandler uploads it on its
 * own thread. The activity also observes ImageEventNotifier, turning IndexedValue indexes into
 * nickname or phone refresh messages. The loggingOut flag sends the presenter's success or failure
 * to hideProgress, which wipes the stored session.
 */
package com.torberel.sc.avacar.ui.user.personalcenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.dou361.dialogui.bean.TieBean;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.torberel.sc.avacar.ui.li.mygoldinfo.activity.MyGoldInfoActivity;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.event.ImageEventNotifier;
import com.torberel.sc.avacar.model.IndexedValue;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.personal.UserInfoResp;
import com.torberel.sc.avacar.net.entity.req.ReqUnBindOBD;
import com.torberel.sc.avacar.net.entity.resp.RespSvwAccMsg;
import com.torberel.sc.avacar.personal.contract.PersonalCenterContract;
import com.torberel.sc.avacar.personal.contract.impl.PersonalCenterPresenter;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.ui.li.medal.MedalList;
import com.torberel.sc.avacar.ui.mainservice.BookRecordActivity;
import com.torberel.sc.avacar.ui.user.forget.GetVerifyCodeActivity;
import com.torberel.sc.avacar.ui.user.settings.SettingActivity;
import com.torberel.sc.avacar.util.DialogUtil;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.PhotoUtils;
import com.torberel.sc.avacar.util.ScreenUtils;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.url.WebUrls;
import com.torberel.sc.avacar.views.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Handles clicks from every tappable row, receives presenter results through PersonalInfoView, and
 * receives ImageEventNotifier broadcasts through Observer.
 */
public class UserInfoActivity extends BaseBleActivity implements View.OnClickListener,
        PersonalInfoView,Observer{
    private final String TAG = UserInfoActivity.class.getSimpleName();

    /**
     * Message codes switched on in MessageHandler; MSG_REFRESH_PHONE and MSG_UPDATE_INFO reach it
     * through update(), which uses an IndexedValue index as the message code, so these values must
     * equal the indexes the notifier sends.
     */
    private static final int MSG_REFRESH_PHONE = 10;
    /**
     * Request codes for the camera, gallery and crop activities; they must stay distinct because
     * onActivityResult chooses its branch by them alone.
     */
    private static final int REQ_CODE_CAMERA = 161;
    private static final int REQ_CODE_PICK = 160;
    private static final int MSG_POST_AVATAR = 165;
    private static final int REQ_CODE_CUT = 162;
    /**
     * Codes passed to requestPermissions and matched again in onRequestPermissionsResult to resume
     * the camera or gallery flow once permission is granted.
     */
    private static final int PERMISSION_CODE_CAMERA = 3;
    private static final int PERMISSION_CODE_PICK = 4;
    private static final int MSG_UPDATE_INFO = 9;

    private PersonalCenterContract presenter;
    private View userInfoLayout;
    private TextView backView;
    private TextView titleView;
    private ImageView rightImage;
    /**
     * 头像
     */
    private CircleImageView userLogoView;
    /**
     * 头部
     */
    private TextView topNameView;
    /**
     * 昵称
     */
    private TextView nickNameView;
    /**
     * 手机号码
     */
    private TextView phoneView;
    /**
     * PIN
     */
    private TextView pinView;
    /**
     * 解绑
     */
    private TextView unbindView;
    /**
     * 签到
     */
    private TextView signView;
    /**
     * 连续天数
     */
    private TextView daysView;
    /**
     * 荣誉
     */
    private TextView honorView;
    /**
     * 金币
     */
    private TextView goldView;
    /**
     * 退出按钮
     */
    private Button logoutButton;
    /**
     * 活动标题
     */
    private TextView activityTitleView;
    /**
     * 活动描述
     */
    private TextView activityDescribeView;
    /**
     * 活动图片
     */
    private ImageView activityImage;
    /**
     * 大众之家
     */
    private TextView svwHomeTextView;
    /**
     * 大众之家
     */
    private TextView svwTextView;


    /**
     * Static, so it is shared by every instance; set on a worker thread after a crop, shown in
     * updateUserInfoViews and onCommonSuccess, recycled by setAvatarUrl and nulled by
     * hideProgress.
     */
    public static Bitmap avatarBitmap;
    /**
     * Icon URL returned by the last successful upload; refreshAvatar and onUserInfoLoaded skip the
     * Glide load when the stored URL equals it, so the locally shown bitmap is not replaced by a
     * reload.
     */
    public String currentIconUrl = "";
    /**
     * True while no sign-in tip is animating; onMessage only adds a tip when it is true, so tips
     * never stack.
     */
    private boolean tipAnimationIdle = true;
    private View infoBgView;
    private View partyLayout;
    /**
     * Fixed files in the photo directory: the camera writes into photoFile, and the crop result,
     * later recompressed and uploaded, goes into cropPhotoFile.
     */
    private File photoFile;
    private File cropPhotoFile;
    private Uri cropPhotoUri;
    private RelativeLayout svwHomeLayout;
    private View svwLineView;
    /**
     * Created during field initialisation, so it is tied to the looper of the thread that
     * constructs the activity; workers and observers post to it to get back onto that thread.
     */
    private Handler messageHandler = new MessageHandler(this);
    /**
     * Kept from takePhoto until onActivityResult because the camera result intent does not carry
     * it and the crop step needs it as input.
     */
    private Uri photoUri;
    /**
     * Latest server profile; null until onUserInfoLoaded runs, which editPhone and refreshPhone
     * both allow for.
     */
    private UserInfoResp.UserInfoData userInfo;
    private List<TieBean> dialogItems;
    private View.OnClickListener photoSourceClickListener = view -> {
        switch (view.getId()) {
            case R.id.tv_go_camera:
                takePhoto();
                break;
            case R.id.tv_go_pic_lib:
                pickPhotoFromGallery();
                break;
            default:
                break;
        }
    };
    /**
     * Shared Glide options: the default icon is shown while loading and on error, and the memory
     * cache is skipped so a reused URL is fetched again instead of served from memory.
     */
    com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().dontAnimate().placeholder(R.mipmap.avacar_user_default_icon)
            .error(R.mipmap.avacar_user_default_icon)
            .priority(Priority.HIGH)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    /**
     * Set only after the logout confirmation; while true, onSuccess and onFailure skip their
     * normal handling and finish the logout through hideProgress, which resets it.
     */
    private boolean loggingOut = false;

    /**
     * The presenter receives this activity as its view, so every result from it arrives through
     * the callback methods below.
     */
    public UserInfoActivity() {
        presenter = new PersonalCenterPresenter(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    /**
     * View fields are null until bindViews runs, so listener setup and loadUserInfo have to come
     * after it; registering as an observer first means no notifier event is missed.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        ImageEventNotifier.getInstance().addObserver(this);
        // Each file name is appended directly to this path with no separator, so the returned
        // directory path must already end with one.
        String photoDirPath = PhotoUtils.getPhotoDirPath(context);
        photoFile = new File(photoDirPath + "photo.jpg");
        // Creation failures are only logged; the camera and crop steps still target the same path
        // later.
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cropPhotoFile = new File(photoDirPath + "crop_photo.jpg");
        if (!cropPhotoFile.exists()) {
            try {
                cropPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bindViews();
        logoutButton.setOnClickListener(this);
        signView.setOnClickListener(this);
        loadUserInfo();
    }

    /**
     * Shows cached values before any request returns, marks sign-in as still available, then sends
     * four presenter requests, passing today's date as a yyyy-MM-dd string for the sign state.
     */
    private void loadUserInfo() {
        setRefreshing(true);
        updateUserInfoViews();
        presenter.loadUserInfo();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        presenter.refreshSign(SessionStore.getUserId(), sdf.format(new Date()));
        presenter.loadProgress(SessionStore.getUserId());
        presenter.loadSvwAccMsg();
    }

    /**
     * Looks up every view field by id; the party layout and the membership rows start hidden, and
     * onAccountMessage shows the membership rows only when data arrives.
     */
    private void bindViews() {
        userInfoLayout = findViewById(R.id.rl_user_info);
        svwHomeLayout = (RelativeLayout) findViewById(R.id.rl_svw_home);
        svwTextView = (TextView) findViewById(R.id.tv_svw);
        svwHomeTextView = (TextView) findViewById(R.id.tv_svw_home);
        activityTitleView = (TextView) findViewById(R.id.activity_title);
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.avacar_personal_center);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        userLogoView = (CircleImageView) findViewById(R.id.iv_user_logo);
        topNameView = (TextView) findViewById(R.id.tv_top_name);
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        pinView = (TextView) findViewById(R.id.tv_pin);
        unbindView = (TextView) findViewById(R.id.tv_unbind);
        signView = (TextView) findViewById(R.id.sign);
        daysView = (TextView) findViewById(R.id.days);
        honorView = (TextView) findViewById(R.id.honner);
        svwLineView = findViewById(R.id.svw_line);
        activityImage = (ImageView) findViewById(R.id.activity_image);
        activityDescribeView = (TextView) findViewById(R.id.activity_describ);
        goldView = (TextView) findViewById(R.id.gold);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        partyLayout = findViewById(R.id.layout_toparty);
        //设置边框
        userLogoView.setBorderWidth(8);
        //设置边框颜色
        userLogoView.setBorderColor(Color.WHITE);

        partyLayout.setVisibility(View.GONE);

        infoBgView = findViewById(R.id.v_info_bg);
        adjustPartyLayoutHeight();
        svwHomeLayout.setVisibility(View.GONE);
        svwLineView.setVisibility(View.GONE);
    }

    /**
     * 修改组队游布局高度
     */
    private void adjustPartyLayoutHeight() {
        int screenWidth = ScreenUtils.getScreenSize(this)[0];
        int height = screenWidth * 229 / 663;
        // The LayoutParams subclass has to match the parent type or the cast fails; any other
        // parent keeps its existing height.
        if (partyLayout.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) partyLayout.getLayoutParams();
            params.height = height;
            partyLayout.setLayoutParams(params);
        } else if (partyLayout.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) partyLayout.getLayoutParams();
            params.height = height;
            partyLayout.setLayoutParams(params);
        }
        partyLayout.postInvalidate();
    }

    /**
     * Fills the views from SessionStore alone. An empty PIN shows the "not bound" label in black;
     * otherwise the PIN is passed through Utils2.truncateTo8 and the label reads "unbind" in blue.
     * A cached avatar bitmap is shown at once, then refreshAvatar may replace it from the stored
     * URL.
     */
    private void updateUserInfoViews() {
        phoneView.setText(Utils2.maskMiddle(SessionStore.getPhone()));
        topNameView.setText(SessionStore.getNickname());
        nickNameView.setText(SessionStore.getNickname());
        if (Utils2.isEmpty(SessionStore.getPin())) {
            pinView.setText("");
            unbindView.setText(R.string.avacar_personal_not_bind_dev);
            unbindView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        } else {
            pinView.setText(Utils2.truncateTo8(SessionStore.getPin()));
            unbindView.setText(R.string.avacar_personal_unbind);
            unbindView.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
        }

        if (avatarBitmap != null) {
            userLogoView.setImageBitmap(avatarBitmap);
        }
        refreshAvatar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds click handling for the remaining rows; the logout and sign views already got theirs in
     * initViews.
     */
    @Override
    public void initData() {
        // 后退
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.iv_right).setOnClickListener(this);
        findViewById(R.id.iv_user_logo).setOnClickListener(this);
        findViewById(R.id.rl_nick).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_reset_pwd).setOnClickListener(this);
        findViewById(R.id.tv_unbind).setOnClickListener(this);
        findViewById(R.id.rl_service_book).setOnClickListener(this);
        findViewById(R.id.mygold).setOnClickListener(this);
        findViewById(R.id.myhonner).setOnClickListener(this);
        partyLayout.setOnClickListener(this);
    }

    @Override
    protected void onBluetoothStateChanged(boolean on) {
        setBleStatusIcon(on);
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds rather than its intrinsic size, so the
     * bounds must be set first or the icon draws at zero size.
     */
    private void setBleStatusIcon(boolean open) {
        final int drawableId;
        if (open) {
            drawableId = R.mipmap.avacar_ble_personal_open;
        } else {
            drawableId = R.mipmap.avacar_ble_personal_close;
        }
        Drawable bleDrawable = ContextCompat.getDrawable(context, drawableId);
        bleDrawable.setBounds(0, 0, bleDrawable.getMinimumWidth(), bleDrawable.getMinimumHeight());
        titleView.setCompoundDrawables(bleDrawable, null, null, null);
    }

    /**
     * Dispatches every registered view by id; the gold row forwards the currently displayed count
     * as the "gold" extra, so it passes whatever text the last setUnreadCount wrote.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_right:
                //点击跳转到设置界面
                openSettings();
                break;
            case R.id.iv_user_logo:
                //点击更换头像
                showAvatarDialog();
                break;
            case R.id.sign:
                //点击签到
                signIn();
                break;
            case R.id.myhonner:
                openMedalList();
                break;
            case R.id.mygold:
                startActivity(new Intent(this, MyGoldInfoActivity.class).putExtra("gold", goldView.getText().toString()));
                break;
            case R.id.layout_toparty:
                onPartyClick();
                break;
            case R.id.rl_nick:
                editNickName();
                break;
            case R.id.rl_phone:
                //跳转到修改手机号码界面
                editPhone();
                break;
            case R.id.rl_reset_pwd:
                //修改密码
                resetPassword();
                break;
            case R.id.rl_service_book:
                startActivity(new Intent(this, BookRecordActivity.class));
                break;
            case R.id.tv_unbind:
                unbindDevice();
                break;
            case R.id.btn_logout:
                logout();
                break;
            default:
                break;
        }
    }

    private void openMedalList() {
        // The medal page gets the user id as a query parameter appended to the base URL from
        // WebUrls.
        String url = WebUrls.getInstance().getMedalUrl() + "?userId=" + SessionStore.getUserId();
        MedalList.start(context, url);
    }

    private void onPartyClick() {
    }

    /**
     * Sends today's date in the same yyyy-MM-dd format used by refreshSign; the result comes back
     * through the presenter callbacks.
     */
    private void signIn() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        presenter.signIn(SessionStore.getUserId(), sdf.format(new Date()));
    }

    /**
     * 签到提示
     */
    @Override
    public void onMessage(String message) {
        if (tipAnimationIdle) {
            int[] location = new int[2];
            signView.getLocationOnScreen(location);
            int height = signView.getMeasuredHeight();
            int width = signView.getMeasuredWidth();
            // Assumes the sign view's grandparent is a RelativeLayout; changing that nesting in
            // the layout makes this cast throw.
            final RelativeLayout parent = (RelativeLayout) signView.getParent().getParent();
            int[] parentLocation = new int[2];
            parent.getLocationOnScreen(parentLocation);
            final TextView tv = new TextView(this);
            tv.setText(message);
            tv.setTextColor(Color.parseColor("#FF7F50"));
            tv.setTextSize(16);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The tip is placed at the sign view's position within the parent, raised by half the
            // view's height.
            params.setMargins(location[0] - parentLocation[0] - parent.getPaddingLeft(),
                    location[1] - parentLocation[1] - parent.getPaddingTop() - height / 2, 0, 0);
            parent.addView(tv, params);
            // The Y target is −3 in RELATIVE_TO_SELF units, so the tip rises by three times its
            // own height while alpha falls from 1.0 to 0.2 over 800 ms.
            Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -3f);
            Animation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setRepeatCount(1);
            animationSet.setDuration(800);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tipAnimationIdle = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The tip view is added fresh on each call, so it is removed here once the
                    // animation ends, and the flag is cleared so the next message can show.
                    tipAnimationIdle = true;
                    parent.removeView(tv);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            tv.startAnimation(animationSet);
        }
    }

    /**
     * 显示选择头像对话框
     */
    private void showAvatarDialog() {
        if (dialogItems == null) {
            dialogItems = new ArrayList<>();
        }
        dialogItems.clear();
        dialogItems.add(new TieBean(getString(R.string.avacar_personal_go_camera)));
        dialogItems.add(new TieBean(getString(R.string.avacar_personal_go_pic_lib)));

        com.dou361.dialogui.DialogUIUtils.showSheet(context, dialogItems,
                getString(R.string.cancel), Gravity.BOTTOM, true, true, new DialogUIItemListener() {
                    @Override
                    public void onItemClick(CharSequence text, int position) {
                        switch (position) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                pickPhotoFromGallery();
                                break;
                            default:
                                break;
                        }
                    }
                }).show().getWindow().setWindowAnimations(R.style.anim_dialog_bottom_in_out);
    }

    /**
     * 从拍摄获取图片
     */
    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_CODE_CAMERA);
        } else {
            if (isSdCardMounted()) {
                photoUri = Uri.fromFile(photoFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    photoUri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", photoFile);
                }
                PhotoUtils.takePicture(this, photoUri, UserInfoActivity.REQ_CODE_CAMERA);
            }
        }
    }

    /**
     * True only when the primary external storage state is exactly MEDIA_MOUNTED; read-only or
     * removed storage returns false.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 相册获取图片
     */
    private void pickPhotoFromGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_CODE_PICK);
        } else {
            PhotoUtils.openPic(this, UserInfoActivity.REQ_CODE_PICK);
        }
    }

    /**
     * 点击跳转到设置界面
     */
    private void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    /**
     * 退出登录
     */
    private void logout() {
        DialogUtil.showConfirmDialog(UserInfoActivity.this, "",
                getString(R.string.avacar_personal_logout_notice), true, () -> {
                    showLoading();
                    loggingOut = true;
                    if (NetworkUtil.getInstance().isNetworkAvailable(MyApplication.instance)) {
                        presenter.logout();
                    } else {
                        hideProgress();
                    }
                });
    }

    /**
     * 修改昵称
     */
    private void editNickName() {
        Intent intent = new Intent(this, EditNickNameActivity.class);
        intent.putExtra("NICK_NAME", SessionStore.getNickname());
        startActivity(intent);
    }

    /**
     * 修改手机
     */
    private void editPhone() {
        Intent intent = new Intent(this, OldPhoneActivity.class);
        String phoneSp = SessionStore.getPhone();
        // Prefers the mobile number from the server profile and falls back to the cached session
        // phone when the profile is not loaded yet or its number is empty.
        intent.putExtra("PHONE_NUM", userInfo != null && !TextUtils.isEmpty(userInfo.getUserMobile()) ? userInfo.getUserMobile() : phoneSp);
        startActivity(intent);
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        startActivity(new Intent(this, GetVerifyCodeActivity.class));
    }

    /**
     * Does nothing when no device is bound, shows a toast when offline, and only asks for
     * confirmation after both checks pass; the presenter reports back through onSuccess or
     * onFailure.
     */
    private void unbindDevice() {
        if (Utils2.isEmpty(SessionStore.getPin())) {
            return;
        }

        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.please_openmobilenet));
            return;
        }

        DialogUtil.showConfirmDialog(UserInfoActivity.this, "",
                getString(R.string.avacar_personal_unbind_dev), true, () -> {
                    showLoading();
                    presenter.unbindObd(new ReqUnBindOBD());
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CODE_CAMERA: {
                // Only the first result, which is CAMERA, is checked before the photo is taken
                // again. A cancelled request gives an empty array and ends in the denial toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isSdCardMounted()) {
                        photoUri = Uri.fromFile(photoFile);
                        if (Build.VERSION.SDK_INT >= 24) {
                            photoUri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", photoFile);
                        }
                        PhotoUtils.takePicture(this, photoUri, UserInfoActivity.REQ_CODE_CAMERA);
                    } else {
                        ToastUtils.showToast("设备没有SD卡！");
                    }
                } else {
                    ToastUtils.showToast("请允许打开相机！！");
                }

                break;
            }
            case PERMISSION_CODE_PICK: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, UserInfoActivity.REQ_CODE_PICK);
                } else {
                    ToastUtils.showToast("请允许打操作SDCard！！");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the crop or upload only runs after a real
        // result.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_CAMERA:
                // The camera wrote into photoUri, so that URI is cropped into cropPhotoFile,
                // passing 1, 1, 480, 480 and asking for the result under REQ_CODE_CUT.
                cropPhotoUri = Uri.fromFile(cropPhotoFile);
                PhotoUtils.cropImageUri(this, photoUri, cropPhotoUri, 1, 1, 480, 480, UserInfoActivity.REQ_CODE_CUT);
                break;
            case REQ_CODE_PICK:
                if (isSdCardMounted()) {
                    cropPhotoUri = Uri.fromFile(cropPhotoFile);
                    // A gallery result with no data URI is dropped without any message.
                    if (data.getData() != null) {
                        PhotoUtils.cropImageUri(this, data.getData(), cropPhotoUri, 1, 1, 480, 480, UserInfoActivity.REQ_CODE_CUT);
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.app_no_sdcard));
                }
                break;
            case REQ_CODE_CUT:
                // Decoding and recompressing run on the AsyncTask thread pool to keep them off the
                // main thread. Only the message is sent back, and the handler starts the upload. A
                // null bitmap stops the flow with no upload.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropPhotoUri, context);
                    if (bitmap != null) {
                        saveBitmapToFile(bitmap);
                        avatarBitmap = bitmap;
                        messageHandler.obtainMessage(MSG_POST_AVATAR).sendToTarget();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Overwrites cropPhotoFile with a JPEG at quality 20, so the file later uploaded is this
     * recompressed version and not the crop output. Errors are only logged, and the stream is
     * closed in finally on every path.
     */
    private void saveBitmapToFile(Bitmap avatarBitmap) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(cropPhotoFile));
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * The notifier passes a Bitmap, not an IndexedValue, so this activity's own update() ignores
     * it while other observers get the new image.
     */
    private void showAvatar(Bitmap bitmap) {
        userLogoView.setImageBitmap(bitmap);
        ImageEventNotifier.getInstance().notifyImage(bitmap);

    }

    /**
     * During logout any reply completes the logout. Otherwise the error code is handled and the
     * unbind control is reset: bound and Bluetooth-connected means grey and disabled, bound and
     * not connected means blue and enabled, unbound leaves it unchanged.
     */
    @Override
    public void onSuccess(BaseResp data) {
        dismissLoading();
        if (loggingOut) {
            hideProgress();
            return;
        }

        ResponseErrorHandler.handleErrorCode(data.getErrorCode());
        messageHandler.post(() -> {
            if (!Utils2.isEmpty(SessionStore.getPin())) {
                if (ObdConnectionManager.INSTANCE.isBluetoothConnected()) {
                    unbindView.setTextColor(ContextCompat.getColor(context, R.color.nines));
                    unbindView.setEnabled(false);
                } else {
                    unbindView.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
                    unbindView.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onFailure(Throwable error) {
        // The loading indicator and the error toast happen on every failure; a logout still
        // completes locally through hideProgress.
        dismissLoading();
        NetworkErrorHandler.handleNetworkError(error);
        if (loggingOut) {
            hideProgress();
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfoResp data) {
        // Glide throws when a load starts for a destroyed activity, so late replies after
        // onDestroy, and replies with no data, are dropped.
        if (data.getData() == null || isDestroyed()) {
            return;
        }
        userInfo = data.getData();

        // Reloads the avatar only when the server URL differs from the one just uploaded, so a
        // fresh local upload is not replaced by a reload.
        if (currentIconUrl == null || !currentIconUrl.equals(userInfo.getUserIcon())) {
            com.bumptech.glide.Glide.with(this).load(userInfo.getUserIcon()).apply(requestOptions)
                    .thumbnail(0.5f).into(userLogoView);
        }

        // The VIN is read before the other session writes and stored again unchanged afterwards.
        final String vin = SessionStore.getVin();
        SessionStore.setPin(userInfo.getPin());
        SessionStore.setVin(vin);
        SessionStore.setUserIcon(userInfo.getUserIcon());
        SessionStore.setNickname(userInfo.getNickname());
        phoneView.setText(Utils2.maskMiddle(userInfo.getUserMobile()));
        topNameView.setText(userInfo.getNickname());
        nickNameView.setText(userInfo.getNickname());
        if (Utils2.isEmpty(userInfo.getPin())) {
            pinView.setText("");
            unbindView.setText(R.string.avacar_personal_not_bind_dev);
        } else {
            pinView.setText(Utils2.truncateTo8(userInfo.getPin()));
            unbindView.setText(R.string.avacar_personal_unbind);
        }

        // Uses the PIN just written to SessionStore, so the enabled state follows the server
        // value: a connected dongle disables unbinding.
        if (!Utils2.isEmpty(SessionStore.getPin())) {
            if (ObdConnectionManager.INSTANCE.isBluetoothConnected()) {
                unbindView.setTextColor(ContextCompat.getColor(context, R.color.nines));
                unbindView.setEnabled(false);
            } else {
                unbindView.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
                unbindView.setEnabled(true);
            }
        }
    }

    /**
     * Applies a successful unbind locally: the PIN and VIN are cleared, the OBD link is dropped
     * and scanning is stopped, the row shows "not bound" in black, and a toast confirms.
     */
    @Override
    public void showProgress() {
        dismissLoading();
        SessionStore.setPin("");
        SessionStore.setVin("");
        ObdConnectionManager.INSTANCE.disconnectOBD2();
        DongleConnector.INSTANCE.stopScan();
        pinView.setText("");
        unbindView.setText(R.string.avacar_personal_not_bind_dev);
        unbindView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        ToastUtils.showToast(getString(R.string.avacar_unbind_success));
    }

    /**
     * The response data is the new icon URL; storing it in currentIconUrl stops refreshAvatar and
     * onUserInfoLoaded from reloading the same image, and the local bitmap is shown and broadcast.
     */
    @Override
    public void onCommonSuccess(CommonResp data) {
        dismissLoading();
        SessionStore.setUserIcon(data.getData());
        currentIconUrl = data.getData();
        ToastUtils.showToast(getString(R.string.avacar_save_icon_success));
        showAvatar(avatarBitmap);
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {
        // Recycles the shared bitmap only if it is still live and then nulls it, so
        // updateUserInfoViews no longer shows it and relies on the Glide load.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

    /**
     * true leaves the sign button enabled with the sign-in label; false disables it and shows the
     * signed-in label.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            signView.setEnabled(true);
            signView.setText(R.string.app_sign_in);
        } else {
            signView.setEnabled(false);
            signView.setText(R.string.app_signed_in);
        }
    }

    @Override
    public void onErrorCode(int count) {
        // Builds the streak text around the count, so a count of 5 gives "已连续签到5天".
        String days = "已连续签到" + count + "天";
        daysView.setText(days);
    }

    @Override
    public void setMessageCount(int count) {
        honorView.setText(String.valueOf(count));
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        goldView.setText(String.valueOf(unreadCount));
    }

    /**
     * Completes a logout whether or not the server was reached: it resets the flag, drops the
     * cached bitmap, broadcasts the OBD unbind action, blanks the stored parking, trip and plate
     * values and the session token, PIN, VIN, icon and vehicle image, then calls
     * ResponseErrorHandler.logout.
     */
    @Override
    public void hideProgress() {
        dismissLoading();
        loggingOut = false;
        avatarBitmap = null;
        // 退出登录后会强制解绑obd设备
        sendBroadcast(new Intent("com.torberel.sc.avacar.ACTION_OBD_UNBIND"));
        SecurePrefs.putSecureString(context, "LastParkPlace", "");
        SecurePrefs.putSecureString(context, "LastParkTime", "");
        SecurePrefs.putSecureString(context, "LastParkTimeSec", "");
        SecurePrefs.putSecureString(context, "TripOilWear", "");
        SecurePrefs.putSecureString(context, "TripMileage", "");
        SecurePrefs.putSecureString(context, "LastCarLat", "");
        SecurePrefs.putSecureString(context, "LastCarLng", "");
        SecurePrefs.putSecureString(context, "PlateNumber", "");
        SessionStore.setToken("");
        SessionStore.setPin("");
        SessionStore.setVin("");
        SessionStore.setUserIcon("");
        SessionStore.setVehicleImg("");
        ResponseErrorHandler.logout();
    }

    /**
     * 大众之家
     */
    @Override
    public void onAccountMessage(RespSvwAccMsg data) {
        // No membership data hides both the row and its divider line.
        if (data == null || data.data == null) {
            svwHomeLayout.setVisibility(View.GONE);
            svwLineView.setVisibility(View.GONE);
            return;
        }

        String memberLevel = data.data.memberLevel;//大众之家会员等级
        String svwHomeType = "";
        // Maps the three known level codes to display labels; any other level still shows the row,
        // but with an empty label.
        if ("NORMAL_CARD".equals(memberLevel)) {
            svwHomeType = "蓝钻";
        } else if ("SILVER_CARD".equals(memberLevel)) {
            svwHomeType = "银钻";
        } else if ("BLACK_CARD".equals(memberLevel)) {
            svwHomeType = "黑钻";
        }
        svwHomeLayout.setVisibility(View.VISIBLE);
        svwLineView.setVisibility(View.VISIBLE);
        svwTextView.setText(svwHomeType);
    }

    @Override
    public void onEmpty() {
        showLoading();
    }

    @Override
    public void clearData() {
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deregistering stops the singleton notifier from holding this activity and calling into
        // it after it is gone.
        ImageEventNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only IndexedValue arguments are handled, and their index becomes the message code, so
        // the refresh runs on the handler's thread whatever thread notified. Indexes other than 9
        // and 10 fall through to the default case and do nothing.
        if (arg != null && arg instanceof IndexedValue) {
            IndexedValue indexedValue = (IndexedValue) arg;
            messageHandler.sendEmptyMessage(indexedValue.index);
        }
    }

    /**
     * Static and holding only a weak reference, so messages still queued do not keep a finished
     * activity in memory; once the activity has been collected, messages are dropped.
     */
    static class MessageHandler extends Handler {
        WeakReference<UserInfoActivity> activityRef;

        public MessageHandler(UserInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final UserInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_POST_AVATAR:
                    activity.showLoading();
                    // Uploads cropPhotoFile, which saveBitmapToFile has already rewritten; the
                    // presenter reports back through onCommonSuccess or onFailure.
                    activity.presenter.uploadAvatar(activity.cropPhotoFile);
                    break;
                case MSG_UPDATE_INFO:
                    activity.refreshNickName();
                    break;
                case MSG_REFRESH_PHONE:
                    activity.refreshPhone();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null currentIconUrl always reloads; otherwise the stored icon is only fetched when it
     * differs from the last uploaded URL.
     */
    private void refreshAvatar() {
        if (currentIconUrl == null || !currentIconUrl.equals(SessionStore.getUserIcon())) {
            com.bumptech.glide.Glide.with(this).load(SessionStore.getUserIcon()).apply(requestOptions).thumbnail(0.5f).into(userLogoView);
        }
    }

    private void refreshNickName() {
        topNameView.setText(SessionStore.getNickname());
        nickNameView.setText(SessionStore.getNickname());
    }


    /**
     * Also keeps the loaded profile's mobile in step with the session, so editPhone passes the new
     * number rather than the old server value.
     */
    private void refreshPhone() {
        phoneView.setText(Utils2.maskMiddle(SessionStore.getPhone()));
        if (userInfo != null) {
            userInfo.setUserMobile(SessionStore.getPhone());
        }
    }
}
