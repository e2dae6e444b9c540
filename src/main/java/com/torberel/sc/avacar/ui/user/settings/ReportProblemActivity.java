/*
 * Lets the user pick one problem type from a list and report it, while the app's log folder is
 * sent to the server in the background. The list comes from the static questions field, which the
 * opening screen fills before starting this activity and onDestroy clears; initViews turns it into
 * adapter entries with the first one selected. Tapping save starts a thread that prunes and zips
 * the log directory, then posts the upload back to the main thread. At the same time it hands the
 * selected entry's key and parent id to the presenter, whose results come back through the
 * ReportProblemView callbacks.
 */
package com.torberel.sc.avacar.ui.user.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.adapter.ReportProblemAdapter;
import com.torberel.sc.avacar.settings.presenter.ReportProblemPresenter;
import com.torberel.sc.avacar.settings.presenter.impl.ReportProblemPresenterImpl;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.ui.log.Logger;
import com.torberel.sc.avacar.util.FileManager;
import com.torberel.sc.avacar.util.MainThreadUtil;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.ZipUtils;
import com.torberel.sc.avacar.logging.AppLogger;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.RxSchedulers;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.ReportProblemEntity;
import com.torberel.sc.avacar.net.entity.settings.ReportProblemReq;
import com.torberel.sc.avacar.net.entity.settings.SettingsResp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 问题上报界面
 */
public class ReportProblemActivity extends BaseBleActivity
        implements View.OnClickListener, ReportProblemView {

    private TextView backView;
    private TextView titleView;
    private ListView listView;
    private Button saveButton;
    private ReportProblemPresenter presenter;
    private ReportProblemAdapter adapter;
    /**
     * Static handoff slot: the opening screen sets it just before starting this activity, and
     * onDestroy resets it to null. When it is null, no adapter is built and the list stays empty.
     */
    public static List<SettingsResp.SettingQuestion> questions;

    public ReportProblemActivity() {
        // The presenter is built in the constructor with this activity as its view, so its results
        // reach onSuccess, onFailure and onSubmitSuccess here.
        presenter = new ReportProblemPresenterImpl(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_problem;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        backView = findViewById(R.id.tv_back);
        backView.setVisibility(View.VISIBLE);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.avacar_personal_report_error);

        listView = findViewById(R.id.list_view);
        initQuestionList();

        saveButton = findViewById(R.id.btn_save);

    }

    @Override
    public void initData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        // Tapping a row only moves the highlight; nothing is sent until save is pressed.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            adapter.setSelectedPosition(i);
            adapter.notifyDataSetChanged();
        });
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    protected void onBluetoothStateChanged(boolean connected) {
        setLoading(connected);
    }

    private void setLoading(boolean connected) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // The log upload runs on its own thread and is not awaited, so the report request
                // below goes out in parallel with the zipping.
                uploadLog();
                showLoading();
                submitReport();
                break;
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 上传log
     */
    private void uploadLog(){
        // Pruning and zipping touch the disk, so they run off the main thread; uploadZip is posted
        // back to the main thread once the zip step ends.
        new Thread(){
            @Override
            public void run() {
                super.run();
                zipAndCleanLogs();
            }
        }.start();
    }


    /**
     * 清理和压缩log
     */
    private void zipAndCleanLogs(){
        File file = new File(AppLogger.logDir);
        // The zip is written next to the log directory, not inside it, so it is never zipped into
        // itself. A zip left from an earlier run is removed first.
        String zipPath = file.getParentFile().getAbsolutePath() + File.separator + "log.zip";
        FileManager.deleteFile(new File(zipPath));
        if(file.exists()){
            if(file.isDirectory()){
                File[] files = file.listFiles();
                // Pruning only starts past 15 entries. newNum is the number of top-level files to
                // delete, which is the entry count minus 15. With 20 entries, the first two are
                // skipped and the next five plain files are deleted; the loop then breaks, so any
                // subdirectories listed after that point are not trimmed.
                if(files.length > 15){
                    int index = files.length - 2;
                    int newNum = index - 13;
                    for(int i = 0; i< files.length; i++){
                        if(files[i].exists() && files[i].isDirectory()){
                            // 子目录只保留最后13个文件
                            File[] files1 = files[i].listFiles();
                            // Within a subdirectory, the entries that come first in listFiles
                            // order are deleted until 13 remain; for example, 16 entries lose
                            // their first 3.
                            if(files1.length > 13){
                                int deleteCount = files1.length - 13;
                                for(int j=0; j<files1.length&&j<deleteCount; j++){
                                    FileManager.deleteFile(files1[j]);
                                }
                            }
                        }else if(files[i].exists() && files[i].isFile()){
                            // The first two top-level entries are never deleted.
                            if(i >= 2){
                                FileManager.deleteFile(files[i]);
                                newNum--;
                                if(newNum <= 0){
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // A failed zip is only printed. The upload step still runs, and it does nothing if no
            // zip file exists.
            try {
                ZipUtils.zipFile(file.getAbsolutePath(), zipPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    uploadZip(zipPath);
                }
            });
        }
    }

    private void uploadZip(String zipPath){
        File file = new File(zipPath);
        if(file.exists() && file.isFile()){
            // No media type is given; the zip goes out as form field log, under its own file name.
            RequestBody requestFile = RequestBody.create(null, file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("log",file.getName(),requestFile);
            RetrofitClient.getInstance().createService(ServiceApi.class)
                    .uploadObdLogMultipart(body).compose(RxSchedulers.applySchedulers())
                    .subscribe(new Consumer<BaseResp>() {
                        @Override
                        public void accept(BaseResp resp) {
                            Logger.error("上传压缩文件成功："+resp.toString());
                            // The zip is deleted only when the server reports success. After a
                            // failed upload it stays until the next save deletes it before zipping
                            // again.
                            if(resp.isSuccess()){
                                FileManager.deleteFile(file);
                            }
                        }
                    },new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Logger.error("上传压缩文件失败 ："+throwable.getCause());
                        }
                    });

        }
    }

    /**
     * 加载问题列表
     */
    private void initQuestionList(){
        // Only the first entry gets the flag true, which matches setSelectedPosition(0) below, so
        // the first question starts selected.
        if(questions != null){
            List<ReportProblemEntity> problemEntities = new ArrayList<>();
            for(int i=0; i<questions.size(); i++){
                if(i == 0){
                    problemEntities.add(new ReportProblemEntity(questions.get(i).getDictValue(), questions.get(i).getDictKey(), questions.get(i).getParentId(),true));
                }else {
                    problemEntities.add(new ReportProblemEntity(questions.get(i).getDictValue(), questions.get(i).getDictKey(), questions.get(i).getParentId(),false));
                }
            }
            adapter = new ReportProblemAdapter(context);
            adapter.setSelectedPosition(0);
            adapter.setProblems(problemEntities);
            listView.setAdapter(adapter);
        }

    }

    /**
     * 提交报告
     */
    private void submitReport(){
        if(adapter != null){
            // The request carries the dictKey and parentId of whichever entry the adapter has
            // selected.
            if(adapter.getProblems() != null && !adapter.getProblems().isEmpty() ){
                ReportProblemEntity problem = adapter.getProblems().get(adapter.getSelectedPosition());
                presenter.reportProblem(new ReportProblemReq(problem.getDictKey(), problem.getParentId()));
                // Loading is dismissed as soon as the request is handed to the presenter, not when
                // its result arrives. Every branch dismisses, so the indicator shown in onClick is
                // always cleared.
                dismissLoading();
            }else {
                dismissLoading();
            }

        }else {
            dismissLoading();
        }


    }

    @Override
    public void onSuccess(BaseResp response) {
        // Generic responses are passed to the inherited handleError; the screen only closes in
        // onSubmitSuccess.
        handleError(response);
    }

    @Override
    public void onFailure(Throwable t) {
        NetworkErrorHandler.handleNetworkError(t);
    }

    @Override
    public void onSubmitSuccess() {
        ToastUtils.showToast(getString(R.string.avacar_personal_submit_report_success));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static list drops this screen's reference to the caller's data; the next
        // opening must set the field again.
        questions = null;
    }
}
