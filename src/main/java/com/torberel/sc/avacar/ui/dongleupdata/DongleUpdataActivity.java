/*
 * Screen for manually updating the dongle firmware. On creation it checks the connection and
 * version on a pool thread, then posts message 1 so refreshUi fills the views and enables the
 * start button only when a connected dongle is behind the packaged firmware. Confirming the dialog
 * calls the updater with a manual trigger and registers this activity as listener, so the loading
 * view and result toasts come from the callbacks below.
 */
package com.torberel.sc.avacar.ui.dongleupdata;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.MainThreadUtil;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class DongleUpdataActivity extends BaseLocationActivity implements View.OnClickListener, DongleFirmwareUpdater.UpdateListener {
    private ImageView statusIcon;
    private TextView serialVersionView, appVersionView, dongleVersionView, summaryView;
    private Button startButton;
    private TextView backView, titleView;

    private boolean dongleConnected;
    private boolean hasNewVersion;
    private String dongleVersion;

    /**
     * Not referenced by any code on this screen.
     */
    private StringBuilder buffer = new StringBuilder();


    /**
     * Holds the activity weakly, so a message that arrives after the activity has been collected
     * is dropped.
     */
    private RefreshHandler handler = new RefreshHandler(this);
    private static class RefreshHandler extends Handler {
        private final WeakReference<DongleUpdataActivity> activityRef;

        RefreshHandler(DongleUpdataActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DongleUpdataActivity activity = activityRef.get();
            // Only message 1, sent by queryDongle, triggers a refresh.
            if (activity == null || msg.what != 1) {
                return;
            }
            activity.refreshUi();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dongleupdata;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        bindViews();
        bindClickListeners();
        setTitleText();
        queryDongle();
    }

    /**
     * Three states for the summary text: disconnected, connected with a newer build, or connected
     * and up to date.
     */
    private void refreshUi(){
        dongleVersionView.setText(dongleVersion);
        serialVersionView.setText(SessionStore.getPin());
        appVersionView.setText(AppInfoUtil.getVersionName());
        if(dongleConnected){
            ImageLoader.load(statusIcon, R.mipmap.update_dataplug_yes);
        }else{
            ImageLoader.load(statusIcon, R.mipmap.update_dataplug_no);
        }
        if(dongleConnected && hasNewVersion){
            startButton.setEnabled(true);
        }else{
            startButton.setEnabled(false);
        }
        if(dongleConnected){
            if(hasNewVersion){
                summaryView.setText(R.string.dongle_has_new_version);
            }else{
                summaryView.setText(R.string.your_dongle_is_new);
            }
        }else{
            summaryView.setText(R.string.device_not_connect);
        }
    }

    /**
     * Queries run on AsyncTask's thread pool instead of the main thread, and the fields are read
     * back on the main thread through the handler. needsUpdate queries the version again and also
     * updates the updater's localVersion. Any exception makes the screen show the dongle as
     * disconnected.
     */
    private void queryDongle(){
        Runnable queryTask = new Runnable() {
            @Override
            public void run() {
                dongleConnected = DongleFirmwareUpdater.getInstance().isDongleConnected();
                if (dongleConnected) {
                    try{
                        dongleVersion = DongleFirmwareUpdater.getInstance().queryDbVersion();
                        hasNewVersion = DongleFirmwareUpdater.getInstance().needsUpdate();
                    }catch (Exception e){
                        e.printStackTrace();
                        dongleConnected = false;
                    }
                }
                handler.sendEmptyMessage(1);
            }
        };
        AsyncTask.THREAD_POOL_EXECUTOR.execute(queryTask);
    }

    private void bindClickListeners() {
        backView.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    private void setTitleText() {
        titleView.setText(R.string.device_updata);
    }


    private void bindViews() {
        statusIcon = (ImageView) findViewById(R.id.update_dongle_status);
        serialVersionView = (TextView) findViewById(R.id.seriVersion);
        appVersionView = (TextView) findViewById(R.id.appVersion);
        dongleVersionView = (TextView) findViewById(R.id.dongleVersion);

        startButton = (Button) findViewById(R.id.update_dongle_start);
        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        summaryView = (TextView) findViewById(R.id.update_dongle_summary);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            onUpdateClicked();
        } else if (v == backView) {
            finish();
        }
    }

    private void onUpdateClicked() {
        showUpdateDialog();
    }

    public void showUpdateDialog() {
        View contentView = View.inflate(this, R.layout.dongle_updata_dialog, null);
        TextView nameText = ((TextView) contentView.findViewById(R.id.newVersionName));
        Button cancleButton = (Button) contentView.findViewById(R.id.cancle);
        Button sureButton = (Button) contentView.findViewById(R.id.sure);
        // Shows the chosen asset folder name, or an empty string if none was found.
        nameText.setText(DongleFirmwareUpdater.getInstance().getVersionName());
        final Dialog dialog = com.dou361.dialogui.DialogUIUtils.showCustomAlert(this, contentView).show();
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trigger contains "manual", so the updater shows no toasts of its own and
                // keeps the copied files; this screen's callbacks show the results.
                DongleFirmwareUpdater.getInstance()
                        .startUpdate(DongleUpdataActivity.this, "manual-updata-dongle");
                dialog.dismiss();

            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onUpdateStarted2() {
        showLoading2();
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onUpdateSuccess2() {
        // After showing the success toast, the screen closes itself 300 ms later.
        dismissLoading();
        ToastUtils.showToast(getString(R.string.dongle_updata_success));
        MainThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300L);

    }

    @Override
    public void onUpdateFailed2() {
        dismissLoading();
        ToastUtils.showToast(getString(R.string.dongle_updata_failed));
    }
}
