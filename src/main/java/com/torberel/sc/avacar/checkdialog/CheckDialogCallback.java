/*
 * Single-method listener that receives a CheckDialogResp when a check dialog result arrives.
 */
package com.torberel.sc.avacar.checkdialog;

import com.torberel.sc.avacar.net.entity.resp.CheckDialogResp;

public interface CheckDialogCallback {
    void onCheckDialogResult(CheckDialogResp resp);
}
