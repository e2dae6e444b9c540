/*
 * Bundles a download progress value with an error flag, its message and a user-cancel flag. All
 * four travel together as one event object.
 */
package com.example.updatalibrary.Model;

/**
 * 下载事件
 */

public class EBDownevent {

    public float progress;
    public String errorMsg;
    public boolean error;
    public boolean userCancle; // 用户主动点击取消

    public EBDownevent(float progress, String errorMsg, boolean error, boolean userCancle) {
        this.progress = progress;
        this.errorMsg = errorMsg;
        this.error = error;
        this.userCancle = userCancle;
    }
}
