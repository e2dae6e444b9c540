/*
 * Shows the settings screen. On start it asks the presenter for the user's settings and, when they
 * arrive, applies the push switch, the problem-report entry and the link list. In parallel it asks
 * UpdateManager whether a newer app version exists; onResult stores the answer and shows a badge,
 * and a tap on the version row then offers a dialog that downloads the update through the bound
 * DownService. Other rows clear the cache, open web pages, start the dongle update screen or,
 * outside production builds, switch the server environment, which wipes stored session data and
 * exits the process.
 */
package com.torberel.sc.avacar.ui.user.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.example.updatalibrary.Model.Version;
import com.example.updatalibrary.callback.UpdateCallback;
import com.example.updatalibrary.http.UpdateManager;
import com.example.updatalibrary.server.DownService;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.CacheUtil;
import com.torberel.sc.avacar.util.DialogUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.ManufacturerHelper;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.url.ShareUrls;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.personal.PushStatReq;
import com.torberel.sc.avacar.net.entity.settings.SettingsResp;
import com.torberel.sc.avacar.settings.presenter.SettingsPresenter;
import com.torberel.sc.avacar.settings.presenter.impl.SettingsPresenterImpl;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.ui.dongleupdata.DongleUpdataActivity;
import com.torberel.sc.avacar.ui.maindrive.H5Activity;

import java.util.List;

/**
 * 个人设置
 */
public class SettingActivity extends BaseBleActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UpdateCallback, SettingsView {

    private TextView backView, titleView;
    private ImageView pushIcon, noticeIcon;
    /**
     * Push switch state, 0 for off and 1 for on. It starts at 0 and is replaced by the server
     * value in applySettings.
     */
    private int pushStatus;
    private SettingsPresenter presenter;
    /**
     * Last settings payload from the server. It is null until onSettingsLoaded succeeds, and
     * applySettings reads it without a null check.
     */
    private SettingsResp.SettingsData settingsData;
    private List<SettingsResp.SettingQuestion> questionList;
    private TextView versionNameView;
    /**
     * Filled only by setUrls, and only when the server sends exactly three links.
     */
    private String firstUrl, secondUrl, thirdUrl;
    //环境切换
    private CheckBox cbEnvironment, cbEnvironmentDev, cbEnvironmentTest, cbEnvironmentUat, cbEnvironmentPro;
    private RelativeLayout rlEnvironmentDev,rlEnvironmentTest,rlEnvironmentUat,rlEnvironmentProduct;
    private LinearLayout llEnvironment;
    private static final String ENVIRONMENT_DEV = "Develop";
    private static final String ENVIRONMENT_TEST = "Test";
    private static final String ENVIRONMENT_UAT = "Uat";
    private static final String ENVIRONMENT_PROD = "Product";

    private RelativeLayout dongleVersionLayout;
    /** 版本信息 */
    private View appVersionView;
    /** 有新版本标识 */
    private boolean hasUpdate;
    /** 版本信息 */
    private Version version;

    /** 收到消息1时重新应用设置 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // applySettings dereferences settingsData, so this message must only arrive
                    // after the settings have loaded.
                    applySettings();
                    break;
                default:
                    break;
            }
        }
    };

    public SettingActivity() {
        presenter = new SettingsPresenterImpl(this);
        pushStatus = 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        backView = findViewById(R.id.tv_back);
        backView.setVisibility(View.VISIBLE);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.avacar_personal_setting);

        noticeIcon = findViewById(R.id.notice);
        noticeIcon.setVisibility(View.INVISIBLE);

        pushIcon = findViewById(R.id.iv_push);

        versionNameView = findViewById(R.id.tv_ver_name);
        versionNameView.setText(Utils2.getVersionName(this));
        appVersionView  = findViewById(R.id.appVersionMsg);
        findViewById(R.id.iv_right).setVisibility(View.GONE);

        cbEnvironment    = findViewById(R.id.cb_environment);
        cbEnvironmentDev = findViewById(R.id.cb_environment_dev);
        cbEnvironmentTest   = findViewById(R.id.cb_environment_test);
        cbEnvironmentUat   = findViewById(R.id.cb_environment_uat);
        cbEnvironmentPro = findViewById(R.id.cb_environment_pro);

        llEnvironment         = findViewById(R.id.ll_environment);
        rlEnvironmentDev      = findViewById(R.id.rl_environment_dev);
        rlEnvironmentTest     = findViewById(R.id.rl_environment_test);
        rlEnvironmentUat      = findViewById(R.id.rl_environment_uat);
        rlEnvironmentProduct  = findViewById(R.id.rl_environment_pro);
        dongleVersionLayout   = findViewById(R.id.dongelVersionMsg);
        //根据环境判断是否显示环境切换
        hideEnvironmentForProduct();
        // The loading indicator shown here is dismissed by whichever of onSettingsLoaded,
        // onSuccess or onFailure the presenter calls.
        showLoading();
        presenter.loadSettings();

        //检测版本信息
        checkUpdate();
    }

    private void checkUpdate(){
        // The update check only runs when EventTracker.enabled is set. Otherwise hasUpdate stays
        // false and tapping the version row does nothing.
        if(EventTracker.enabled){
            String url = ApiUrls.getBaseUrl()
                    + "api/v1/avacar-ops/version/getnewversion?sys=2";
            // Passing this activity as the callback routes the answer to onResult, which stores
            // hasUpdate and version for the version row click.
            UpdateManager.getInstance(getApplication()).checkUpdate(url,null,this);
        }
    }

    @Override
    public void initData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.rl_clear_cache).setOnClickListener(this);
        // rl_report gets this activity as its listener here, but onClick has no case for it. The
        // row stays inert until setupReportClick replaces the listener after the settings load.
        findViewById(R.id.rl_report).setOnClickListener(this);
        findViewById(R.id.iv_push).setOnClickListener(this);
        findViewById(R.id.rl_qa).setOnClickListener(this);
        findViewById(R.id.rl_help).setOnClickListener(this);
        findViewById(R.id.rl_privacy).setOnClickListener(this);
        appVersionView.setOnClickListener(this);
        // The master environment box uses a checked-change listener to show or hide the list. The
        // four environment boxes use click listeners, so their programmatic setChecked calls never
        // reach switchEnvironment; only user taps do.
        cbEnvironment.setOnCheckedChangeListener(this);
        cbEnvironmentDev.setOnClickListener(this);
        cbEnvironmentTest.setOnClickListener(this);
        cbEnvironmentUat.setOnClickListener(this);
        cbEnvironmentPro.setOnClickListener(this);
        dongleVersionLayout.setOnClickListener(this);
    }

    @Override
    protected void onBluetoothStateChanged(boolean connected) {
        setTitleIcon(connected);
    }

    private void setTitleIcon(boolean connected) {
        int img;
        if (connected) {
            img = R.mipmap.ble_yes;
        } else {
            img = R.mipmap.ble_no;
        }
        Drawable drawable = ContextCompat.getDrawable(context, img);
        // setCompoundDrawables does not draw a drawable that has no bounds, so the bounds are
        // first set to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_push:
                togglePush();
                break;
            case R.id.rl_clear_cache:
                clearCache();
                break;
            case R.id.rl_help:
                String faqWeb = ShareUrls.getInstance().getFaqUrl();
                openWebPage(faqWeb, MyApplication.instance.getString(R.string.avacar_personal_setting_help));
                break;
            case R.id.rl_qa:
                ManufacturerHelper.openSettingGuide(this);
                break;
            case R.id.rl_privacy:
                String privacyWeb = ShareUrls.getInstance().getPrivacyUrl();
                openWebPage(privacyWeb, MyApplication.instance.getString(R.string.privacy_policy));
                break;
            case R.id.cb_environment_dev:
                switchEnvironment(ENVIRONMENT_DEV);
                break;
            case R.id.cb_environment_test:
                switchEnvironment(ENVIRONMENT_TEST);
                break;
            case R.id.cb_environment_uat:
                switchEnvironment(ENVIRONMENT_UAT);
                break;
            case R.id.cb_environment_pro:
                switchEnvironment(ENVIRONMENT_PROD);
                break;
            case R.id.appVersionMsg:
                onAppVersionClick();
                break;
            case R.id.dongelVersionMsg:
                openDongleUpdate();
                break;
            default:
                break;
        }
    }

    private void openDongleUpdate(){
        Intent intent = new Intent(this, DongleUpdataActivity.class);
        startActivity(intent);
    }

    /** 升级对话框 */
    private AlertDialog updateDialog;
    /** 服务连接 */
    private ServiceConnection downloadConnection;
    /** binder */
    private DownService.DownloadBinder downloadBinder;
    /**
     * True from onServiceConnected until onServiceDisconnected, or until onAppVersionClick resets
     * it; bindService is skipped while it is true.
     */
    private boolean downloadBound;

    /**
     * 版本点击
     */
    private void onAppVersionClick() {
        // The dialog opens only when an update is known and no download is running; a download at
        // 100 percent counts as finished. downloadBound is reset so that the next confirm binds
        // the service again.
        if(hasUpdate){
            if(downloadBinder == null || !downloadBinder.isDownloading()
                    || downloadBinder.getProgress() >= 100){
                downloadBound = false;
                showUpdateDialog();
            }
        }
    }

    /**
     * 显示升级对话框
     */
    private void showUpdateDialog() {
        // Prevents a second dialog from stacking on a visible one. With no version payload, the
        // click does nothing.
        if(updateDialog == null || !updateDialog.isShowing()){
            if(version != null && version.data != null){
                View dialogView = View.inflate(this, R.layout.app_updata_dialog, null);
                Button cancel = dialogView.findViewById(R.id.cancle);
                Button sure = dialogView.findViewById(R.id.sure);
                TextView title = dialogView.findViewById(R.id.title);
                TextView msg = dialogView.findViewById(R.id.msg);
                msg.setText(version.data.pubRecord);
                title.setText(""+version.data.versionNum +getString(R.string.new_version_notice));
                // Both button lambdas read the updateDialog field when tapped; by then create()
                // below has assigned it.
                cancel.setOnClickListener(v -> updateDialog.dismiss());
                sure.setOnClickListener(v -> {
                    sure.setEnabled(false);
                    sure.setText("下载中");
                    //加一个service
                    Intent intent = new Intent(this, DownService.class);
                    downloadConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            downloadBound = true;
                            downloadBinder = (DownService.DownloadBinder) iBinder;
                            String downloadUrl = UpdateManager.getInstance(getApplication()).getDownloadUrl();
                            downloadBinder.startDownload(MyApplication.instance, downloadUrl, true, AppInfoUtil.getAppLabel(),R.mipmap.drive_app_logo);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {
                            downloadBound = false;
                        }
                    };
                    // Starting the service as well as binding it keeps it alive apart from this
                    // activity's binding. The download itself only begins once onServiceConnected
                    // receives the binder.
                    startService(intent);
                    if(!downloadBound){
                        bindService(intent, downloadConnection, BIND_AUTO_CREATE);
                    }
                    updateDialog.dismiss();
                });
                // The inflated layout supplies its own title and buttons, so the builder's title
                // and buttons are left null.
                updateDialog = new AlertDialog.Builder(SettingActivity.this)
                        .setView(dialogView)
                        .setTitle(null)
                        .setPositiveButton(null, null)
                        .setNegativeButton(null, null)
                        .setCancelable(true)
                        .create();
                // The back key can still close the dialog, but touches outside it cannot.
                updateDialog.setCanceledOnTouchOutside(false);
                updateDialog.show();
            }
        }
    }

    private void togglePush() {
        // Flips between 0 and 1. For example, 1 becomes 0, the icon shows closed, the push channel
        // is turned off and the request carries 0.
        if (pushStatus == 0) {
            pushStatus = 1;
        } else {
            pushStatus = 0;
        }
        // The local switch and the push channel change before the server is told. The server
        // call's outcome arrives in onSuccess or onFailure and never reverts pushStatus.
        updatePushChannel(); // 直接刷新推送服务状态
        presenter.pushStat(new PushStatReq(String.valueOf(pushStatus)));
    }

    /**
     * 清除用户缓存
     */
    private void clearCache() {
        DialogUtil.showConfirmDialog(
                this,
                "",
                getString(R.string.avacar_personal_setting_clr_cache_confirm),
                true,
                () -> {
                    try {
                        // The size is only logged. A failure to measure it is swallowed, so the
                        // clear below still runs.
                        String cacheSize = CacheUtil.getCacheSize(context);
                        Logger.log("clearCache", "cacheSize: " + cacheSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CacheUtil.clearCache(context);
                    ToastUtils.showToast(getString(R.string.avacar_personal_setting_clr_cache_success));
                }
        );
    }

    /**
     * 上报
     */
    private void openReport() {
        // The question list is passed through ReportProblemActivity's static field rather than the
        // intent, and that screen clears the field in onDestroy.
        ReportProblemActivity.questions = questionList;
        Intent intent = new Intent(context, ReportProblemActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSuccess(BaseResp response) {
        dismissLoading();
        handleError(response);
    }

    @Override
    public void onFailure(Throwable t) {
        dismissLoading();
        NetworkErrorHandler.handleNetworkError(t);
    }

    @Override
    public void onSettingsLoaded(SettingsResp response) {
        dismissLoading();
        // A null response or payload leaves the previous settings and screen state unchanged.
        if(response != null && response.getData() != null){
            settingsData = response.getData();
            applySettings();
        }
    }

    /**
     * 应用个人设置
     */
    private void applySettings() {
        // pushStatus must be set before updatePushChannel reads it.
        pushStatus = settingsData.getIsPushMsg();
        questionList = settingsData.getQuestionList();
        updatePushChannel();
        setupReportClick();
        setUrls(settingsData.getUrlList());
    }

    /**
     * 推送通道开关
     */
    private void updatePushChannel() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Any value other than 1 is treated as off and normalized to 0, so togglePush only ever
        // sees 0 or 1.
        if (pushStatus == 1) {
            pushIcon.setImageResource(R.mipmap.avacar_cb_open);
            pushService.turnOnPushChannel(null);
        } else {
            pushStatus = 0;
            pushIcon.setImageResource(R.mipmap.avacar_cb_close);
            pushService.turnOffPushChannel(null);
        }
    }

    /**
     * 存储url
     */
    private void setUrls(List<SettingsResp.SettingUrl> urlList) {
        // A list of any other length is ignored, and the previous links are kept.
        if(urlList != null && urlList.size() == 3){
            firstUrl = urlList.get(0).getUrlValue();
            secondUrl = urlList.get(1).getUrlValue();
            thirdUrl = urlList.get(2).getUrlValue();
        }
    }

    /**
     * 设定问题上报点击事件
     */
    private void setupReportClick() {
        // Without a question list, the report row keeps the inert listener from initData.
        if(questionList != null){
            findViewById(R.id.rl_report).setOnClickListener(view -> {
                if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
                    ToastUtils.showToast(getString(R.string.please_openmobilenet));
                } else {
                    openReport();
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.cb_environment:
                // Showing the list also checks the box that matches the current environment.
                if (b) {
                    llEnvironment.setVisibility(View.VISIBLE);
                    updateEnvironmentBoxes();
                } else {
                    llEnvironment.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void updateEnvironmentBoxes() {
        // An environment name saved in SessionStore overrides ApiUrls.environment. A value that
        // matches none of the four names leaves every box as it was.
        if (TextUtils.isEmpty(SessionStore.getIp())) {
            switch (ApiUrls.environment) {
                case ENVIRONMENT_DEV:
                    cbEnvironmentDev.setChecked(true);
                    break;
                case ENVIRONMENT_TEST:
                    cbEnvironmentTest.setChecked(true);
                    break;
                case ENVIRONMENT_UAT:
                    cbEnvironmentUat.setChecked(true);
                    break;
                case ENVIRONMENT_PROD:
                    cbEnvironmentPro.setChecked(true);
                    break;
            }
        } else {
            switch (SessionStore.getIp()) {
                case ENVIRONMENT_DEV:
                    cbEnvironmentDev.setChecked(true);
                    break;
                case ENVIRONMENT_TEST:
                    cbEnvironmentTest.setChecked(true);
                    break;
                case ENVIRONMENT_UAT:
                    cbEnvironmentUat.setChecked(true);
                    break;
                case ENVIRONMENT_PROD:
                    cbEnvironmentPro.setChecked(true);
                    break;
            }
        }

        // Rows are hidden according to the build's default environment. A Develop build offers
        // only Develop; Test adds Test; Uat adds Uat; a Product build shows all four.
        switch (ApiUrls.defaultEnvironment) {
            case ENVIRONMENT_DEV:
                rlEnvironmentTest.setVisibility(View.GONE);
                rlEnvironmentUat.setVisibility(View.GONE);
                rlEnvironmentProduct.setVisibility(View.GONE);
                break;
            case ENVIRONMENT_TEST:
                rlEnvironmentUat.setVisibility(View.GONE);
                rlEnvironmentProduct.setVisibility(View.GONE);
                break;
            case ENVIRONMENT_UAT:
                rlEnvironmentProduct.setVisibility(View.GONE);
                break;
            case ENVIRONMENT_PROD:
                break;
        }
    }

    //如果是线上环境，隐藏环境切换
    private void hideEnvironmentForProduct() {
        // On a production build the whole environment section is hidden, so the switching code
        // below cannot be reached from this screen.
        if(ApiUrls.environment.equals(ENVIRONMENT_PROD)){
            findViewById(R.id.rl_environment).setVisibility(View.GONE);
        }
    }

    //dev测试环境切换
    private void switchEnvironment(String devEnvironment) {
        // The CheckBox has already toggled itself when its click arrives. If the tapped box is now
        // unchecked, it was the current environment and is simply checked again. Otherwise it is
        // unchecked at once and a confirm dialog decides. For example, with Test checked, tapping
        // Develop clears Develop again and asks before switching.
        if (devEnvironment.equals(ENVIRONMENT_DEV) && !cbEnvironmentDev.isChecked()) {
            cbEnvironmentDev.setChecked(true);
        } else if (devEnvironment.equals(ENVIRONMENT_TEST) && !cbEnvironmentTest.isChecked()) {
            cbEnvironmentTest.setChecked(true);
        } else if (devEnvironment.equals(ENVIRONMENT_UAT)  && !cbEnvironmentUat.isChecked()) {
            cbEnvironmentUat.setChecked(true);
        } else if (devEnvironment.equals(ENVIRONMENT_PROD)  && !cbEnvironmentPro.isChecked()) {
            cbEnvironmentPro.setChecked(true);
        } else {
            if (devEnvironment.equals(ENVIRONMENT_DEV)) {
                cbEnvironmentDev.setChecked(false);
            } else if (devEnvironment.equals(ENVIRONMENT_TEST)) {
                cbEnvironmentTest.setChecked(false);
            } else if (devEnvironment.equals(ENVIRONMENT_UAT)) {
                cbEnvironmentUat.setChecked(false);
            } else if (devEnvironment.equals(ENVIRONMENT_PROD)) {
                cbEnvironmentPro.setChecked(false);
            }
            // The dialog cannot be cancelled, so it closes only through one of its two buttons,
            // and both leave the tapped box unchecked.
            android.support.v7.app.AlertDialog.Builder warningDialog = new android.support.v7.app.AlertDialog.Builder(SettingActivity.this);
            warningDialog.setTitle(R.string.set_switchover_environment_notice);
            warningDialog.setNegativeButton("取消", (dialogInterface, i) -> {
                if (devEnvironment.equals(ENVIRONMENT_DEV)) {
                    cbEnvironmentDev.setChecked(false);
                } else if (devEnvironment.equals(ENVIRONMENT_TEST)) {
                    cbEnvironmentTest.setChecked(false);
                } else if (devEnvironment.equals(ENVIRONMENT_UAT)) {
                    cbEnvironmentUat.setChecked(false);
                } else if (devEnvironment.equals(ENVIRONMENT_PROD)) {
                    cbEnvironmentPro.setChecked(false);
                }
                dialogInterface.dismiss();
            });
            warningDialog.setPositiveButton("确定", (dialogInterface, i) -> {
                if (devEnvironment.equals(ENVIRONMENT_DEV)) {
                    cbEnvironmentDev.setChecked(false);
                    restartWithEnvironment(ENVIRONMENT_DEV);
                } else if (devEnvironment.equals(ENVIRONMENT_TEST)) {
                    cbEnvironmentTest.setChecked(false);
                    restartWithEnvironment(ENVIRONMENT_TEST);
                } else if (devEnvironment.equals(ENVIRONMENT_UAT)) {
                    cbEnvironmentUat.setChecked(false);
                    restartWithEnvironment(ENVIRONMENT_UAT);
                } else if (devEnvironment.equals(ENVIRONMENT_PROD)) {
                    cbEnvironmentPro.setChecked(false);
                    restartWithEnvironment(ENVIRONMENT_PROD);
                }
                dialogInterface.dismiss();
            });
            android.support.v7.app.AlertDialog warn = warningDialog.create();
            warn.setCancelable(false);
            warn.show();
        }
    }

    /**
     * 清除缓存信息，切换环境并退出应用
     */
    private void restartWithEnvironment(String environment) {
        // 清除保存的停车信息
        SecurePrefs.putSecureString(context, "LastParkPlace", "");
        SecurePrefs.putSecureString(context, "LastParkTime", "");
        SecurePrefs.putSecureString(context, "LastParkTimeSec", "");
        SecurePrefs.putSecureString(context, "TripOilWear", "");
        SecurePrefs.putSecureString(context, "TripMileage", "");
        SecurePrefs.putSecureString(context, "LastCarLat", "");
        SecurePrefs.putSecureString(context, "LastCarLng", "");
        SecurePrefs.putSecureString(context, "PlateNumber", "");

        // 切换当前环境
        SessionStore.setToken("");
        // The chosen environment name is stored with setIp, and updateEnvironmentBoxes reads it
        // back as the selected environment. The token, pin, vin and image values are blanked along
        // with it, so no session values from the old server remain.
        SessionStore.setIp(environment);
        SessionStore.setPin("");
        SessionStore.setVin("");
        SessionStore.setWebToken("");
        SessionStore.setUserIcon("");
        SessionStore.setVehicleImg("");

        // 1秒后退出应用
        new Handler().postDelayed(() -> System.exit(0), 1000);
    }


    /**
     * H5 页面
     */
    private void openWebPage(String webUrl, String title) {
        // Both web rows check connectivity first; when offline they only show a toast.
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.please_openmobilenet));
        } else {
            H5Activity.start(this, webUrl, false);
        }
    }

    @Override
    public void onError(String msg) {

    }

    /**
     * 升级事件
     */
    @Override
    public void onResult(boolean[] revertResult, Version version) {
        // The update check can answer after the screen has closed, so a destroyed activity or a
        // missing badge view returns here without storing the result.
        if (isDestroyed()) {
            return;
        }
        if (noticeIcon == null) {
            return;
        }
        // revertResult[0] is the has-update flag. It drives both the badge and whether a tap on
        // the version row opens the dialog.
        hasUpdate = revertResult[0];
        this.version = version;
        try {
            if (revertResult[0]) {
                noticeIcon.setVisibility(View.VISIBLE);
            } else {
                noticeIcon.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
