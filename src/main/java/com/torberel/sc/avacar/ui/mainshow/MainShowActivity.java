/*
 * Runs the app's main screen. A bottom radio group drives a four-page pager that can't be swiped
 * (home, contact, drive, service) and keeps the title bar, Bluetooth icon and page tracking in
 * step with the chosen tab, which is held in currentTab. initViews sets everything up once: it
 * registers on EventBus, on two observable notifiers and for two broadcast receivers, and it
 * starts the trip and car-data uploaders; onDestroy undoes those registrations. EventBus
 * subscribers handle the app-update prompt and its download progress, push-account binding and OBD
 * bind results. onResume restores the tab, reloads the avatar and asks the server for a picture
 * dialog, at most once every six seconds and shown at most once per day.
 */
package com.torberel.sc.avacar.ui.mainshow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Priority;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.example.updatalibrary.Model.EBDownLoadStata;
import com.example.updatalibrary.Model.EBDownevent;
import com.example.updatalibrary.Model.EBShowUpdataDialog;
import com.example.updatalibrary.http.DownloadHelper;
import com.example.updatalibrary.prefs.SpUtils;
import com.example.updatalibrary.server.DownService;
import com.google.gson.Gson;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.adapter.TabFragmentAdapter;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.checkdialog.CheckDialogCallback;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.connectivity.upload.CarDataUploader;
import com.torberel.sc.avacar.connectivity.upload.LastParkUploader;
import com.torberel.sc.avacar.connectivity.upload.TripUploader;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.event.AppEventNotifier;
import com.torberel.sc.avacar.event.ImageEventNotifier;
import com.torberel.sc.avacar.model.IndexedValue;
import com.torberel.sc.avacar.holders.FlagBox;
import com.torberel.sc.avacar.holders.FlagText;
import com.torberel.sc.avacar.holders.EmptyMarker;
import com.torberel.sc.avacar.holders.IndexedPayload;
import com.torberel.sc.avacar.holders.NullMarker;
import com.torberel.sc.avacar.log.ConnectLogStore;
import com.torberel.sc.avacar.logging.AppLogger;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.obd.ReadTimestamps;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.ui.maindrive.DriveFragment;
import com.torberel.sc.avacar.ui.mainhome.HomeFragment;
import com.torberel.sc.avacar.ui.mine.MyHonerActivity;
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.StatusBarUtil;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.net.entity.resp.CheckDialogResp;
import com.torberel.sc.avacar.receiver.PowerReceiver;
import com.torberel.sc.avacar.ui.prefs.ConfigStore;
import com.torberel.sc.avacar.ui.li.mainpagedialog.WebActivity;
import com.torberel.sc.avacar.ui.linkdevice.LinkCheckActivity;
import com.torberel.sc.avacar.ui.mainservice.ServiceFragment;
import com.torberel.sc.avacar.ui.user.personalcenter.UserInfoActivity;
import com.torberel.sc.avacar.views.CircleImageView;
import com.torberel.sc.avacar.views.NoScrollViewPager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainShowActivity extends BaseBleActivity implements View.OnClickListener, Observer {
    private LinearLayout layoutTitle;
    private ImageView rightImage;
    private CircleImageView headImage;
    private NoScrollViewPager viewPager;
    private LinearLayout layoutFoot;
    private TextView titleText;
    private IWXAPI wxApi;
    private RadioButton radioHome;
    private RadioButton radioContact;
    private RadioButton radioDrive;
    private RadioButton radioService;

    //1.主页 2.联系人 3.驾驶 4.服务
    private int currentTab = 1;

    private ImageView leftImage;

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * destroyed activity alive; if the activity has been collected, the message is dropped.
     */
    static class MessageHandler extends Handler {
        WeakReference<MainShowActivity> activityRef;

        MessageHandler(MainShowActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainShowActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Only what == 8 does anything: it reloads the title-bar avatar on the handler's
            // thread.
            switch (msg.what) {
                case 8:
                    activity.loadHeadImage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * handleMessage may touch views.
     */
    private Handler messageHandler = new MessageHandler(this);

    /**
     * Kept so onDestroy can unregister the same DownloadManager completion receiver that initViews
     * registered.
     */
    private DownloadHelper.DownloadCompleteReceiver downloadReceiver;
    private AlertDialog updateDialog;
    /**
     * sureButton and cancelButton point to the buttons of the most recently built update dialog;
     * the download progress and error subscribers update whichever pair is current.
     */
    private Button sureButton;
    private Button cancelButton;
    /**
     * The single current binding to DownService; it is replaced on every update click and unbound
     * in onDestroy.
     */
    private ServiceConnection downService;
    private Dialog sideDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the same stay animation on entry and in finish, so moving to or from this screen
        // shows no slide.
        overridePendingTransition(R.anim.anim_stay, R.anim.anim_stay);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_stay, R.anim.anim_stay);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mainshow;
    }

    @Override
    public void initData() {

    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The secure "isCalling" value is written as "0" before setup and as "1" once initViews
        // completes; receiveBindResult later copies the stored value into the connection log.
        SecurePrefs.putSecureString(MyApplication.getAppContext(), "isCalling", "0");
        StatusBarUtil.setStatusBar(this);

        initWxApi();

        // Both notifiers call back into update(), which forwards indexed values to messageHandler.
        ImageEventNotifier.getInstance().addObserver(this);
        com.torberel.sc.avacar.event.AppEventNotifier.getInstance().addObserver(this);
        AppLogger.openLogFile();
        // Sticky subscribers such as getHasUpdata and getRegistAliPushServerResult can be
        // delivered during this call if a matching sticky event is already posted.
        EventBus.getDefault().register(this);
        layoutTitle = (LinearLayout) findViewById(R.id.layout_title);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        // A limit of 4 covers the three other pages, so all four fragments stay alive and keep
        // their state while tabs switch.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setNoScroll(true);
        layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);
        // The title bar is built before the tabs because the tab listener writes to titleText,
        // leftImage, rightImage and headImage.
        initTitleBar();
        initFootTabs();
        initViewPager();
        TripUploader.instance.startUpload();
        CarDataUploader.instance.startUpload();

        initStatistics();

        // 注册app更新广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Listens for DownloadManager completion broadcasts for the app update download; onDestroy
        // unregisters it.
        downloadReceiver = new DownloadHelper.DownloadCompleteReceiver();
        registerReceiver(downloadReceiver, filter);

        loadUserInfo();

        // Tags crash reports with the logged-in user id.
        CrashReport.setUserId(SessionStore.getUserId());

        startServices();
        //电量感知广播
        registerPowerReceiver();
        // Marks the end of initViews in the secure "isCalling" value.
        SecurePrefs.putSecureString(MyApplication.getAppContext(), "isCalling", "1");
    }

    /**
     * One PowerReceiver instance receives battery level, screen on/off and power-save-mode
     * changes; it is stored in powerReceiver so onDestroy can unregister it.
     */
    private void registerPowerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        //当前电量改变的广播
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        //灭屏
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        //亮屏
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        //省电模式广播
        intentFilter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
        //注册广播
        powerReceiver = new PowerReceiver();
        registerReceiver(powerReceiver, intentFilter);
    }

    private PowerReceiver powerReceiver;

    private void startServices() {
        // Heartbeat scheduling belongs to the application object, so it can keep running beyond
        // this screen.
        MyApplication.instance.startHeartbeat();
    }

    /**
     * Fetches the account info on an IO thread and also observes on IO, which is fine because only
     * SessionStore is written, never a view; request errors are swallowed by the empty error
     * consumer.
     */
    private void loadUserInfo() {
        //获取用户信息
        RetrofitClient.getInstance().createService(ServiceApi.class).getSvwAccountInfo(SessionStore.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(svwAccMsg -> {
                    if (null != svwAccMsg) {
                        if (null != svwAccMsg.data) {
                            // Stamps the current session user id onto the response before it is
                            // stored, so the saved JSON carries it even if the server omits it.
                            svwAccMsg.data.userId = SessionStore.getUserId();
                        }

                        try {
                            // The whole response wrapper is serialised to JSON and saved as the
                            // home user info; a serialisation failure only prints a stack trace.
                            String strUserInfo = new Gson().toJson(svwAccMsg);
                            SessionStore.setHomeUserInfo(strUserInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },throwable -> {

                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleJumpIntent(intent);
    }

    private void handleJumpIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Falls back to currentTab when there is no "jump" extra, so that tab is re-selected;
        // values outside 1–4 change nothing.
        int result = intent.getIntExtra("jump", currentTab);
        // The group listener tracks the page when the checked tab changes, so only an already
        // checked tab is tracked here.
        switch (result) {
            case 1:
                if (radioHome.isChecked()) {
                    trackPage("1", 4, "app_page_01");
                }
                radioHome.setChecked(true);
                break;
            case 2:
                if (radioContact.isChecked()) {
                    trackPage("1", 4, "app_page_05");
                }
                radioContact.setChecked(true);
                break;
            case 3:
                if (radioDrive.isChecked()) {
                    trackPage("1", 4, "app_page_09");
                }
                radioDrive.setChecked(true);
                break;
            case 4:
                if (radioService.isChecked()) {
                    trackPage("1", 4, "app_page_11");
                }
                radioService.setChecked(true);
                break;
             default:
                 break;
        }
    }

    private void initStatistics() {
        EventTracker.getInstance().loadSecretKey();
    }

    private void trackPage(String interfaceName, int resultStatus, String otherInfo) {
        EventTracker.getInstance().trackEvent(interfaceName, resultStatus, otherInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN,
            sticky = true)
    public void getHasUpdata(EBShowUpdataDialog showUpdataDialog) {
        // A new dialog is built only when none is showing, so a second update event while the
        // prompt is open is ignored and its sticky event stays posted.
        if (updateDialog == null || !updateDialog.isShowing()) {
            final View v = View.inflate(this, R.layout.app_updata_dialog, null);
            cancelButton = (Button) v.findViewById(R.id.cancle);
            sureButton = (Button) v.findViewById(R.id.sure);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView msg = (TextView) v.findViewById(R.id.msg);
            msg.setText(showUpdataDialog.des);
            title.setText(showUpdataDialog.versionName + getString(R.string.new_version_notice));
            // A mandatory update hides the cancel button and, through setCancelable below, also
            // blocks back-key dismissal.
            if (showUpdataDialog.isMust) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons are locked while downloading; getUpdataStata unlocks them on
                    // error and getUpdataProgress re-enables sure at 100%.
                    sureButton.setEnabled(false);
                    cancelButton.setEnabled(false);
                    sureButton.setText(R.string.app_updating);
                    Intent intent = new Intent(context, DownService.class);
                    // Each sure click unbinds and replaces downService, and onDestroy unbinds only
                    // the connection stored here.
                    if (downService != null) {
                        unbindService(downService);
                    }
                    downService = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            DownService.DownloadBinder binder = (DownService.DownloadBinder) iBinder;
                            // The download starts only after the bind completes; it passes the
                            // update URL, the flag true, the app label and the logo used for the
                            // download UI.
                            binder.startDownload(MyApplication.instance, showUpdataDialog.downUrl, true, AppInfoUtil.getAppLabel(), R.mipmap.drive_app_logo);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {

                        }
                    };// 连接
                    // BIND_AUTO_CREATE creates DownService if it is not running, so the bind
                    // itself starts the service.
                    bindService(intent, downService, Context.BIND_AUTO_CREATE);
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining the update goes straight to the server dialog check, which is
                    // subject to its six-second throttle.
                    updateDialog.dismiss();
                    checkDialog();
                }
            });
            // The null title and buttons leave only the inflated layout; tapping outside is
            // disabled for every update, and back dismissal only when the update is optional.
            updateDialog = new AlertDialog.Builder(this).setView(v).setTitle(null).setPositiveButton(null, null).setNegativeButton(null, null).setCancelable(!showUpdataDialog.isMust).create();
            updateDialog.setCanceledOnTouchOutside(false);
            if (updateDialog != null && !updateDialog.isShowing()) {
                updateDialog.show();
            }
            // Records the announced version name as true under "key_new_app_version" in the update
            // library's preferences, replacing any map stored there before.
            HashMap newVersionMap = new HashMap<>();
            newVersionMap.put(showUpdataDialog.versionName, true);
            SpUtils.putMap(getApplicationContext(), "key_new_app_version", newVersionMap);
            // Removing the sticky event after showing the prompt stops it from being delivered
            // again when the activity registers on EventBus later.
            EventBus.getDefault().removeStickyEvent(showUpdataDialog);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,
            sticky = true)
    public void getRegistAliPushServerResult(FlagBox flagBox) {
        // Binds the push account only when the sticky FlagBox reports true; the event is removed
        // either way, so it is handled once.
        if (flagBox != null && flagBox.flag) {
            bindPushAccount();
        }
        EventBus.getDefault().removeStickyEvent(flagBox);
    }

    /**
     * 下载出错时恢复按钮并提示错误
     *
     * @param downevent 下载事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpdataStata(EBDownevent downevent) {
        // Progress events can follow; the retry label is replaced by the next percentage value.
        if (downevent.error) {
            sureButton.setEnabled(true);
            cancelButton.setEnabled(true);
            sureButton.setText("重试");
            Toast.makeText(context, downevent.errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpdataProgress(EBDownLoadStata downLoadStata) {
        if (downLoadStata != null) {
            // The label shows the raw progress value, e.g. process 42 gives "42%".
            String text = downLoadStata.process + "%";
            sureButton.setText(text);
            // At 100 the sure button is enabled again and relabelled, but only while the update
            // dialog is still showing.
            if (downLoadStata.process == 100 && updateDialog != null && updateDialog.isShowing()) {
                sureButton.setEnabled(true);
                sureButton.setText(R.string.install);
            }
        }
    }

    /**
     * 绑定结果监听者
     *
     * @param bindEvent 绑定结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN,
            sticky = false)
    public void receiveBindResult(FlagText bindEvent) {
        // Results whose text is "1005" are ignored entirely: they are not logged, tracked or
        // throttled.
        if (bindEvent != null && !"1005".equals(bindEvent.text)) {
            // The throttle window is shared through ReadTimestamps.lastTimestamp: a result at
            // t=10000 is handled, one at t=12500 is dropped (2500 < 3000), and one at t=13100 is
            // handled.
            if (System.currentTimeMillis() - ReadTimestamps.lastTimestamp < 3000) {
                // 距上次处理不足3秒的绑定结果不再处理
                return;
            }
            ReadTimestamps.lastTimestamp = System.currentTimeMillis();
            // Appends device, app version, Bluetooth, the "isCalling" value and network state to
            // the connection log before the result is written, so each log entry carries that
            // context.
            String msg = "platform=Android;systemVersion=" + android.os.Build.VERSION.RELEASE
                    + ";phoneName=" + Build.MODEL
                    + ";appVersion=" + AppInfoUtil.getVersionName();
            ConnectLogStore.appendLog("version msg:" + msg);
            ConnectLogStore.appendLog("Bluetooth stata:" + (DongleConnector.INSTANCE.isBluetoothEnabled() ? "on" : "off"));
            ConnectLogStore.appendLog("Phone stata:" + SecurePrefs.getSecureString(MyApplication.getAppContext(), "isCalling"));
            ConnectLogStore.appendLog("Net stata:" + (ServiceFragment.wifiConnected?"wifi":"mobile"));
            // flag tells success from failure; in both cases text is written to the OBD log
            // together with the collected connection log.
            if (bindEvent.flag) {
                AppLogger.writeObdLog("绑定成功!->\n\t", bindEvent.text + "\n\t" + ConnectLogStore.getLog());
                com.torberel.sc.avacar.ui.log.Logger.error("绑定成功!->" + bindEvent.text);

                EventTracker.getInstance().trackEventWithResult("9",9, "obd_binding_01", "0", "");
                // The connection log is read before it is cleared, so each bind attempt starts
                // from an empty log.
                ConnectLogStore.clearLog();
            } else {
                ConnectLogStore.appendLog("error code:" + bindEvent.text);
                AppLogger.writeObdLog("绑定失败!\n\t", bindEvent.text + "\n\t" + ConnectLogStore.getLog());
                com.torberel.sc.avacar.ui.log.Logger.error("绑定失败!->" + bindEvent.text + "\n\t" + ConnectLogStore.getLog());

                // On failure the bind text is sent as the result code and the connection log as
                // extra detail; on success the code is "0" with an empty detail.
                EventTracker.getInstance().trackEventWithResult("9", 9, "obd_binding_01", bindEvent.text, ConnectLogStore.getLog());
                ConnectLogStore.clearLog();
            }
        }
    }

    private void bindPushAccount() {
        // An empty user id skips binding; the success and failure callbacks are empty, so the
        // result is never checked.
        if (!TextUtils.isEmpty(SessionStore.getUserId())) {
            PushServiceFactory.getCloudPushService().bindAccount(SessionStore.getUserId(), new CommonCallback() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFailed(String s, String s1) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void initTitleBar() {
        leftImage = (ImageView) layoutTitle.findViewById(R.id.iv_left);
        rightImage = (ImageView) layoutTitle.findViewById(R.id.iv_right);
        titleText = (TextView) layoutTitle.findViewById(R.id.tv_title);
        // The title bar starts in the home tab state; the tab listener changes it later.
        titleText.setText(R.string.foot_home);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setImageResource(R.mipmap.logo);
        rightImage.setVisibility(View.GONE);
        rightImage.setImageResource(R.mipmap.logo);

        headImage = (CircleImageView) layoutTitle.findViewById(R.id.head_image);
        headImage.setVisibility(View.VISIBLE);
        // Tapping the round avatar opens the user info screen.
        headImage.setOnClickListener(v -> {
            startActivity(new Intent(this, UserInfoActivity.class));
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the given context is not an Activity, such as an
     * application or service context.
     */
    public static void start(Context activity, boolean isNewTop) {
        Intent in = new Intent(activity, MainShowActivity.class);
        if (isNewTop) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(in);

    }

    /**
     * @param tab      1.主页 2.联系人 3.驾驶 4.服务
     * @param isNewTop 是否以新任务启动
     */
    public static void startWithTab(Context activity, int tab, boolean isNewTop) {
        Intent in = new Intent(activity, MainShowActivity.class);
        if (isNewTop) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The "jump" value uses the tab numbering 1–4 and is read by handleJumpIntent when it
        // arrives through onNewIntent.
        in.putExtra("jump", tab);
        activity.startActivity(in);
    }

    private void initViewPager() {
        // The order of the list sets the pager positions: tab n uses position n−1, and
        // initFootTabs and onPageSelected depend on that mapping.
        List<Fragment> fList = new ArrayList<>();
        fList.add(new HomeFragment());
        fList.add(new MyHonerActivity());
        fList.add(new DriveFragment());
        fList.add(new ServiceFragment());
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), context, fList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only position 1 hides the avatar; every other listed position shows it.
                switch (position) {
                    case 0:
                        headImage.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        headImage.setVisibility(View.GONE);
                        break;
                    case 2:
                        headImage.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        headImage.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    public void initFootTabs() {
        RadioGroup group = (RadioGroup) layoutFoot.findViewById(R.id.group_foot);
        radioHome = (RadioButton) layoutFoot.findViewById(R.id.rdo_home);
        radioContact = (RadioButton) layoutFoot.findViewById(R.id.rdo_contact);
        radioDrive = (RadioButton) layoutFoot.findViewById(R.id.rdo_drive);
        radioService = (RadioButton) layoutFoot.findViewById(R.id.rdo_service);
        group.setOnCheckedChangeListener((radioGroup, i) -> {
            // With no network the tab still switches; a toast is shown and only the sticky
            // NullMarker post for the contact tab is skipped.
            boolean isNetConnected = true;
            if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
                ToastUtils.showToast(getString(R.string.please_open_net));
                isNetConnected = false;
            }
            switch (i) {
                case R.id.rdo_home:
                    currentTab = 1;
                    // The Bluetooth icon shows only on the service tab; for this tab
                    // setBluetoothIcon clears it from the title.
                    setBluetoothIcon(ObdConnectionManager.INSTANCE.isBluetoothConnected(),false);
                    titleText.setText(R.string.foot_home);
                    leftImage.setVisibility(View.VISIBLE);
                    rightImage.setVisibility(View.GONE);
                    headImage.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(0);
                    trackPage("1", 4, "app_page_01");
                    break;
                case R.id.rdo_contact:
                    // Without a stored PIN the contact and drive tabs do not switch: currentTab
                    // and the pager stay as they were, and the link-check screen opens.
                    if (TextUtils.isEmpty(SessionStore.getPin())) {
                        ToastUtils.showToast(getString(R.string.link_obd_first));
                        startActivity(new Intent(MainShowActivity.this, LinkCheckActivity.class));
                    } else {
                        currentTab = 2;
                        setBluetoothIcon(ObdConnectionManager.INSTANCE.isBluetoothConnected(),false);
                        titleText.setText(R.string.foot_contact);
                        leftImage.setVisibility(View.VISIBLE);
                        rightImage.setVisibility(View.GONE);
                        headImage.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(1);
                        if (isNetConnected) {
                            // Posted as sticky, so a subscriber that registers after this post
                            // still receives it.
                            EventBus.getDefault().postSticky(new NullMarker());
                        }
                    }
                    // This page event is sent whether or not a PIN exists; the drive branch sends
                    // its event only after switching.
                    trackPage("1", 4, "app_page_05");
                    break;
                case R.id.rdo_drive:
                    if (TextUtils.isEmpty(SessionStore.getPin())) {
                        ToastUtils.showToast(getString(R.string.link_obd_first));
                        startActivity(new Intent(MainShowActivity.this, LinkCheckActivity.class));
                    } else {
                        currentTab = 3;
                        setBluetoothIcon(ObdConnectionManager.INSTANCE.isBluetoothConnected(),false);
                        titleText.setText(R.string.foot_drive);
                        leftImage.setVisibility(View.VISIBLE);
                        rightImage.setVisibility(View.GONE);
                        headImage.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(2);
                        trackPage("1", 4, "app_page_09");
                    }
                    break;
                case R.id.rdo_service:
                    currentTab = 4;
                    // isDisplay true: this is the only tab that shows the Bluetooth state icon
                    // beside the title.
                    setBluetoothIcon(ObdConnectionManager.INSTANCE.isBluetoothConnected(), true);
                    titleText.setText(R.string.foot_service);
                    leftImage.setVisibility(View.VISIBLE);
                    rightImage.setVisibility(View.GONE);
                    headImage.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(3);
                    trackPage("1", 4, "app_page_11");
                    break;
                default:
                    break;
            }
            // Posted on every checked change, whichever tab was chosen and whether or not it
            // switched.
            EventBus.getDefault().post(new IndexedPayload(2, 0));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // RadioGroup calls its listener only when the checked button changes, so the explicit page
        // event covers the case where the tab was already checked.
        switch (currentTab) {
            case 1:
                radioHome.setChecked(true);
                trackPage("1", 4, "app_page_01");
                break;
            case 2:
                radioContact.setChecked(true);
                break;
            case 3:
                radioDrive.setChecked(true);
                trackPage("1", 4, "app_page_09");
                break;
            case 4:
                radioService.setChecked(true);
                trackPage("1", 4, "app_page_11");
                break;
            default:
                break;
        }
        // Asks for the server dialog on every resume; checkDialog's six-second window stops
        // repeated requests when the activity resumes quickly several times.
        checkDialog();
        loadHeadImage();
        // Clears the application-wide foreground flag on every resume.
        MyApplication.instance.foreground = false;

    }

    /**
     * Picks ble_yes or ble_no from connect; isDisplay decides whether it is actually placed on the
     * title.
     */
    private void setBluetoothIcon(boolean connect, boolean isDisplay) {
        int res = R.mipmap.ble_no;
        if (connect) {
            res = R.mipmap.ble_yes;
        }
        Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, res);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to the intrinsic
        // minimum size first or nothing would be drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable d = null;
        if (isDisplay) {
            d = drawable;
        }
        // Passing null as the left drawable removes any icon set earlier.
        titleText.setCompoundDrawables(d, null, null, null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.info("MAIN_PAGE", "onLowMemory finish...");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.info("MAIN_PAGE", "onTrimMemory finish...");
    }

    @Override
    protected void onDestroy() {
        Logger.info("MAIN_PAGE", "MAIN_PAGE DESTROY...");
        // Listeners are removed first so no EventBus, notifier or download callbacks reach the
        // activity while it is being destroyed.
        EventBus.getDefault().unregister(this);
        com.torberel.sc.avacar.event.AppEventNotifier.getInstance().deleteObserver(this);
        ImageEventNotifier.getInstance().deleteObserver(this);
        if (null != downloadReceiver) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
        // Unbinds only the connection stored last.
        if (downService != null) {
            unbindService(downService);
        }

        // Resets the trip uploader's success state and pauses the last-park uploader when the main
        // screen goes away.
        TripUploader.instance.resetUploadSuccess();
        LastParkUploader.instance.pause();
        if (powerReceiver != null) {
            unregisterReceiver(powerReceiver);
        }
    }

    @Override
    protected void onBluetoothStateChanged(boolean connected) {
        // Keeps the rule from the tab listener: the icon is visible only on the service tab, but
        // it is updated on every state change.
        if (currentTab == 4) {
            setBluetoothIcon(connected, true);
        } else {
            setBluetoothIcon(connected, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the drive tab, back is handed to subscribers as an EmptyMarker event; on the
            // other tabs the task moves to the background and the activity stays alive. The key is
            // consumed in both cases.
            if (currentTab == 3) {
                EventBus.getDefault().post(new EmptyMarker());
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any IndexedValue except index 8 is forwarded to the main-thread handler as an empty
        // message whose what is the index.
        if (arg != null && arg instanceof IndexedValue) {
            IndexedValue value = (IndexedValue) arg;
            switch (value.index) {
                case 8:
                    break;
                default:
                    messageHandler.sendEmptyMessage(value.index);
                    break;
            }
        }
    }

    private void loadHeadImage() {
        // An in-memory avatar bitmap held by UserInfoActivity takes priority over the stored icon
        // URL; with neither, the view keeps what it shows.
        if (UserInfoActivity.avatarBitmap != null) {
            headImage.setImageBitmap(UserInfoActivity.avatarBitmap);
        } else {
            if (!Utils2.isEmpty(SessionStore.getUserIcon())) {
                // skipMemoryCache forces a fresh decode each time, so a changed avatar at the same
                // URL is not served from the memory cache; the placeholder and the error image are
                // the same default icon.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .dontAnimate()
                        .placeholder(R.mipmap.avacar_user_default_icon)
                        .error(R.mipmap.avacar_user_default_icon)
                        .priority(Priority.HIGH)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                // thumbnail(0.5F) shows a half-size version first, then replaces it with the full
                // image.
                com.bumptech.glide.Glide
                        .with(this)
                        .load(SessionStore.getUserIcon())
                        .apply(options)
                        .thumbnail(0.5F)
                        .into(headImage);
            }
        }
    }
    // 上次检测弹窗的时间
    private long lastCheckTime;
    /**
     * 检测并显示对话框
     */
    private void checkDialog() {
        // Throttles to one check per 6 seconds: a check at 100000 ms blocks one at 104000 (4000 <
        // 6000) and allows one at 107000. Math.abs also blocks checks when the clock has moved
        // back by less than 6 seconds.
        if (Math.abs(System.currentTimeMillis() - lastCheckTime) < 6_000) {
            return;
        }
        // The timestamp is set before the showing-dialog test, so a check skipped because a dialog
        // is open still starts a new window.
        lastCheckTime = System.currentTimeMillis();
        //有弹窗显示时不获取
        if ((updateDialog != null && updateDialog.isShowing()) || (sideDialog != null && sideDialog.isShowing())) {
            return;
        }
        // The server reply arrives through the callback and is passed to showMainDialog, which
        // applies the once-per-day and login rules.
        EventTracker.requestDialog(new CheckDialogCallback() {
            @Override
            public void onCheckDialogResult(CheckDialogResp result) {
                MainShowActivity.this.showMainDialog(result);
            }
        });
    }

    private void showMainDialog(CheckDialogResp checkDialogResp) {
        if (checkDialogResp != null) {
            if (null != checkDialogResp.data) {
                // diaId, diaType and diaUrl are final because the picture click handler below
                // captures them.
                final int diaId = checkDialogResp.data.diaId;
                String diaName = checkDialogResp.data.diaName;
                String diaPicUrl = checkDialogResp.data.diaPicUrl;
                int diaStatus = checkDialogResp.data.diaStatus;
                final int diaType = checkDialogResp.data.diaType;
                final String diaUrl = checkDialogResp.data.diaUrl;
                //获取数据成功，存储時間
                if ((ConfigStore.getBoolean("key_main_dialog_is_showd") && ConfigStore.getString2("key_main_dialog_show_time").equals(DateFormatUtil.formatDateCn(System.currentTimeMillis())))
                        || TextUtils.isEmpty(SessionStore.getToken())
                        || (updateDialog != null && updateDialog.isShowing())
                        || (null != sideDialog && sideDialog.isShowing())) {
                    // Returns when the dialog was already marked shown for today's formatDateCn
                    // date, when there is no login token, or when the update or picture dialog is
                    // showing.
                    return;
                }
                if (TextUtils.isEmpty(SessionStore.getToken()) || (updateDialog != null && updateDialog.isShowing())) {

                } else {
                    // The dialog and its layout are created once and reused; the click listeners
                    // below are replaced on each call, so they always carry the newest diaUrl,
                    // diaId and diaType.
                    if (null == sideDialog) {
                        sideDialog = new Dialog(this, R.style.myDialog);
                        sideDialog.setContentView(R.layout.main_page_dialog);
                    }
                    sideDialog.setCanceledOnTouchOutside(false);
                    ImageView close = (ImageView) sideDialog.findViewById(R.id.close);
                    ImageView mPic = (ImageView) sideDialog.findViewById(R.id.mPic);
                    // Tapping the picture opens WebActivity with the dialog URL, id and type, then
                    // closes the dialog.
                    mPic.setOnClickListener(v -> {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("URL", diaUrl);
                        intent.putExtra("diaId", diaId);
                        intent.putExtra("diaType", diaType);
                        startActivity(intent);
                        sideDialog.dismiss();
                    });
                    close.setOnClickListener(view -> sideDialog.dismiss());
                    // The dialog is shown only once the picture has loaded; returning false in
                    // both callbacks lets Glide go on to set the image or the error state.
                    com.bumptech.glide.Glide
                            .with(this)
                            .load(diaPicUrl)
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {// 设置监听
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    // A failed image load clears the shown flag, so a later check
                                    // on the same day can try again.
                                    ConfigStore.setBoolean("key_main_dialog_is_showd", false);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    showDialog(sideDialog);
                                    return false;
                                }
                            })
                            .into(mPic);
                    // Today's date and the shown flag are stored as soon as the load starts,
                    // before the dialog actually appears; onLoadFailed later clears the flag if
                    // loading fails.
                    ConfigStore.setString("key_main_dialog_show_time", DateFormatUtil.formatDateCn(System.currentTimeMillis()));
                    ConfigStore.setBoolean("key_main_dialog_is_showd", true);

                }
            }
        }
    }

    private void showDialog(Dialog sideDialog) {
        // The image loads asynchronously, so the login token is checked again at display time in
        // case the session ended while loading.
        if (TextUtils.isEmpty(SessionStore.getToken())) {
            return;
        }
        if(sideDialog!=null){
            if(!sideDialog.isShowing()){
                sideDialog.show();
            }
        }
    }


}
