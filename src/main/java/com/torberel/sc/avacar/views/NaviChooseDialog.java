/*
 * Offers a choice between navigation apps and reports the pick through NaviSelectListener.
 * showNaviChooser first asks NavigationAppChecker whether each app is installed, one check after
 * the other, and turns the combined result into a mode from 0 to 3. buildNaviDialog then either
 * shows a toast for mode 0 or shows a dialog whose buttons match the installed apps. The two
 * static flags hold the latest check results and are overwritten on every call.
 */
package com.torberel.sc.avacar.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.NavigationAppChecker;
import com.torberel.sc.avacar.util.ToastUtils;

public class NaviChooseDialog {

    private static boolean bdAvailable = false;
    private static boolean gdAvailable = false;

    /**
     * 检测高德/百度地图是否安装，回调一个模式值：
     * 1: 都已安装（显示高德+百度按钮）
     * 2: 仅高德已安装（显示高德按钮）
     * 3: 仅百度已安装（显示百度按钮）
     * 0: 都未安装，不弹出对话框，只提示
     */
    public interface AvailabilityCallback {
        void onModeResolved(int mode);
    }


    private static void checkAvailability(AvailabilityCallback callback) {
        // The Baidu check starts only inside the AutoNavi callback, so gdAvailable is already set
        // when the mode is computed. For example, AutoNavi missing and Baidu installed gives mode
        // 3.
        NavigationAppChecker.getInstance().isAutoNaviInstalled(new NavigationAppChecker.ResultCallback() {
            @Override
            public void onResult(boolean isInstalled) {
                gdAvailable = isInstalled;
                NavigationAppChecker.getInstance().isBaiduMapInstalled(new NavigationAppChecker.ResultCallback() {
                    @Override
                    public void onResult(boolean isInstalled) {
                        bdAvailable = isInstalled;
                        int mode = 0;
                        if (gdAvailable && bdAvailable) {
                            mode = 1;
                        } else if (gdAvailable) {
                            mode = 2;
                        } else if (bdAvailable) {
                            mode = 3;
                        }
                        if (callback != null) {
                            callback.onModeResolved(mode);
                        }
                    }
                });
            }

        });
    }


    public interface NaviSelectListener {
        /**
         * @param type 0:高德地图 1:百度地图
         */
        void onNaviSelected(int type);
    }

    public static void showNaviChooser(final Activity activity, int mode, NaviSelectListener listener) {
        // The dialog is built from the mode resolved by this check, which runs again on every
        // call.
        checkAvailability(new AvailabilityCallback(){
            @Override
            public void onModeResolved(int mode) {
                buildNaviDialog(activity, mode, listener);
            }
        });
    }

    private static void buildNaviDialog(final Activity activity, int mode, NaviSelectListener listener) {
        // Mode 0, or any other value outside 1 to 3, shows the no-map toast instead of a dialog.
        if (mode < 1 || mode > 3) {
            ToastUtils.showToast(activity.getString(R.string.nomap_nonavi));
            return;
        }
        View viewGo = LayoutInflater.from(activity).inflate(R.layout.view_choicenavi, null, false);
        LinearLayout gd = viewGo.findViewById(R.id.navi_gd);
        LinearLayout bd = viewGo.findViewById(R.id.navi_bd);
        LinearLayout cancel = viewGo.findViewById(R.id.navi_cancel);
        // The cancel row stays visible in every mode.
        switch (mode) {
            case 1:
                gd.setVisibility(View.VISIBLE);
                bd.setVisibility(View.VISIBLE);
                break;
            case 2:
                gd.setVisibility(View.VISIBLE);
                bd.setVisibility(View.GONE);
                break;
            case 3:
                gd.setVisibility(View.GONE);
                bd.setVisibility(View.VISIBLE);
                break;
        }
        final Dialog dialogGo = com.dou361.dialogui.DialogUIUtils.showCustomAlert(activity, viewGo, true, true).show();

        // Each app row reports its type, 0 for gd and 1 for bd, before dismissing. The null and
        // isShowing checks keep a dialog that is already gone from being dismissed again.
        gd.setOnClickListener(v -> {
            if (listener != null) listener.onNaviSelected(0);
            if (dialogGo != null && dialogGo.isShowing()) dialogGo.dismiss();
        });
        bd.setOnClickListener(v -> {
            if (listener != null) listener.onNaviSelected(1);
            if (dialogGo != null && dialogGo.isShowing()) dialogGo.dismiss();
        });
        cancel.setOnClickListener(v -> {
            if (dialogGo != null && dialogGo.isShowing()) dialogGo.dismiss();
        });
    }
}
