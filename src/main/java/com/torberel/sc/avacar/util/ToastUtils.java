/*
 * Shows short toasts through one shared Toast, created lazily with the application context;
 * synchronized so concurrent callers can't create two.
 */
package com.torberel.sc.avacar.util;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.torberel.sc.avacar.MyApplication;

/**
 * Toast 改为只有一个，重复显示时复用同一个实例并更新文本。
 */
public class ToastUtils {

    private static Toast toast;

    @SuppressLint("ShowToast")
    public static synchronized void showToast(String text) {
        if(toast==null){
            toast = Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT);
        }else{
            toast.setText(text);
        }
        toast.show();
    }
}
