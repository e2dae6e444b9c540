/*
 * Base fragment that inflates the subclass layout, runs initViews and then initData once the host
 * activity is created, and turns visibility hints into onUserVisibilityChanged calls. Two flags
 * keep that callback from firing twice: dataLoaded notes that a hint arrived after the view
 * existed, and visibleToUser notes the last state reported. onDestroyView cancels the loading
 * dialog, clears the view and resets both flags, so a recreated view starts over.
 */
package com.torberel.sc.avacar.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.views.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    public Context context;
    public Activity activity;
    public View rootView;
    private LoadingDialog loadingDialog;

    /**
     * True once a visibility hint has been handled with a view present; onViewCreated then skips
     * its own first report.
     */
    private boolean dataLoaded;
    /**
     * The last visibility reported, so false is only reported after true.
     */
    private boolean visibleToUser;

    /**
     * 布局文件ID
     */
    public abstract int getLayoutId();

    /**
     * 初始化控件
     */
    public abstract void initViews(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetFlags();
        // Holds the application context; getActivity() must not be null in onCreate.
        this.context = getActivity().getApplicationContext();
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initViews(savedInstanceState);
        this.initData();
    }

    private void resetFlags() {
        dataLoaded = false;
        visibleToUser = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before the view exists is dropped; onViewCreated reports it instead
        // if the hint is still true.
        if (this.rootView == null) return;
        dataLoaded = true;
        // true is reported on every true hint, even if the fragment was already reported visible.
        if (isVisibleToUser) {
            onUserVisibilityChanged(true);
            visibleToUser = true;
        } else if (visibleToUser) {
            onUserVisibilityChanged(false);
            visibleToUser = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a fragment whose hint was set to visible before its view was made, such as the
        // first page of a pager.
        if (!dataLoaded && getUserVisibleHint()) {
            onUserVisibilityChanged(true);
            visibleToUser = true;
        }
    }

    protected void onUserVisibilityChanged(boolean visible){

    }

    public void showLoading() {
        if (isDetached() || rootView == null) return;
        if (loadingDialog != null) loadingDialog.cancel();
        // Built with the view's context instead of the application context held in context.
        loadingDialog = new LoadingDialog(rootView.getContext());
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (isDetached() || rootView == null) return;
        // Only a dialog that is showing is cancelled and dropped; a dialog that is not showing
        // stays referenced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        // With rootView null, later hints and loading calls do nothing until a new view is
        // created.
        rootView = null;
        resetFlags();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes a non-empty error code to ResponseErrorHandler; an empty code does nothing. baseResp
     * must not be null.
     */
    protected void handleError(BaseResp baseResp) {
        String errorCode = baseResp.getErrorCode();
        if (!Utils2.isEmpty(errorCode)) {
            ResponseErrorHandler.handleErrorCode(errorCode);
        }
    }
}
