package com.torberel.sc.avacar.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.torberel.sc.avacar.R;

/**
 * The share sheet as a popup over a dimmed screen: the WeChat friends and moments buttons call the
 * given listener, cancel closes it.
 */
public class SharePopupWindow extends DimPopupWindow {

    public SharePopupWindow(Activity activity, View.OnClickListener listener) {
        super(activity, LayoutInflater.from(activity).inflate(R.layout.view_choose_share, null, false));
        getContentView().findViewById(R.id.tv_go_wx_friends).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_go_wx_bar).setOnClickListener(listener);
        getContentView().findViewById(R.id.cancle).setOnClickListener(v -> dismiss());
    }
}
