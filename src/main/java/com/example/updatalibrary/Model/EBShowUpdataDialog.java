/*
 * Carries what the update dialog needs: whether the update is forced, the changelog, the new
 * version name and the download URL. UpdateManager posts it as a sticky EventBus event.
 */
package com.example.updatalibrary.Model;

/**
 * 显示升级弹框事件
 */

public class EBShowUpdataDialog {

    public boolean isMust; // 是否是强制更新
    public String des; // 新版本更新内容
    public String versionName; // 新版本名称
    public String downUrl; // 下载url

    public EBShowUpdataDialog(boolean isMust, String des, String versionName, String downUrl) {
        this.isMust = isMust;
        this.des = des;
        this.versionName = versionName;
        this.downUrl = downUrl;
    }
}
