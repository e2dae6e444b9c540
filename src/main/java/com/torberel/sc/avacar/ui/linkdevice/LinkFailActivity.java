/*
 * Shows the failure screen after an OBD dongle link attempt: on creation it clears the stored PIN,
 * drops any OBD connection and stops scanning, then maps the error code passed in the intent to a
 * message. Retry finishes this screen so the one beneath it shows again, while cancel and the back
 * key open the main screen.
 */
package com.torberel.sc.avacar.ui.linkdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.util.Logger;

public class LinkFailActivity extends BaseLocationActivity implements View.OnClickListener {
    private LinearLayout titleLayout;
    private TextView descView;
    private String errorCode = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_linkfail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Teardown runs before the views are built so the failed attempt leaves no PIN, connection
        // or scan behind, whatever the error code.
        ObdConnectionManager.INSTANCE.setPin("");
        ObdConnectionManager.INSTANCE.disconnectOBD2();
        DongleConnector.INSTANCE.stopScan();
        // May be null when the caller passed no extra, which showErrorDesc handles. It must be
        // read before initTitle, because initTitle displays it.
        errorCode = getIntent().getStringExtra("OBD_ERROR_CODE");
        titleLayout = findViewById(R.id.layout_linkfailtitle);
        initTitle();
        TextView cancel = findViewById(R.id.linkfail_cancel);
        TextView retry = findViewById(R.id.linkfail_retry);
        cancel.setOnClickListener(this);
        retry.setOnClickListener(this);
        // Clears the shared foreground flag on the application object, the opposite of what the
        // PIN screen sets.
        MyApplication.instance.foreground = false;
    }

    /**
     * Needs titleLayout and errorCode to be set already, since it fills the title and then the
     * description.
     */
    public void initTitle() {
        TextView title = titleLayout.findViewById(R.id.tv_title);
        title.setText(R.string.link_fail);
        descView = findViewById(R.id.tv_fail_desc);
        showErrorDesc();
    }

    private void showErrorDesc() {
        Logger.debug("dongle", "errorCode:" + errorCode);
        String errorString;
        // a missing error code falls back to the default message
        switch (errorCode == null ? "" : errorCode) {
            case "1001":
                errorString = getString(R.string.obd_conn_error_code_1001);
                break;
            case "1002":
                errorString = getString(R.string.obd_conn_error_code_1002);
                break;
            case "1003":
                errorString = getString(R.string.obd_conn_error_code_1003);
                break;
            case "1004":
                errorString = getString(R.string.obd_conn_error_code_1004);
                break;
            case "1005":
                errorString = getString(R.string.obd_conn_error_code_1005);
                break;
            case "1006":
                errorString = getString(R.string.obd_conn_error_code_1006);
                break;
            case "1007":
                errorString = getString(R.string.obd_conn_error_code_1007);
                break;
            case "1008":
                errorString = getString(R.string.obd_conn_error_code_1008);
                break;
            case "1009":
                // Codes 1009 and 1010 use bind-specific messages rather than the numbered error
                // strings.
                errorString = getString(R.string.obd_is_binded);
                break;
            case "1010":
                errorString = getString(R.string.obd_bind_internal_error);
                break;
            // Any code outside 1001 to 1010, such as "9999" or the empty string substituted for a
            // null extra, shows the same text as 1001.
            default:
                errorString = getString(R.string.obd_conn_error_code_1001);
                break;
        }
        descView.setText(errorString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linkfail_retry:
                // Retry just closes this screen, returning to the activity below it in the back
                // stack.
                finish();
                break;
            case R.id.linkfail_cancel:
                // Cancel opens the main screen without finishing this one.
                startActivity(new Intent(this, MainShowActivity.class));
                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The main screen is started, and the default back handling still runs because super
            // is returned for every key.
            startActivity(new Intent(this, MainShowActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }
}
