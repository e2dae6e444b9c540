/*
 * Collects the car PIN on a PIN input view and enables the finish button only when the trimmed
 * entry has exactly eight characters. Finishing stores the PIN in secure preferences and opens the
 * car-link screen. The screen also offers a website link and a support call, where calling needs
 * the CALL_PHONE permission and goes through EasyPermissions callbacks. A submitting flag blocks
 * repeated finish taps until the activity resumes again.
 */
package com.torberel.sc.avacar.ui.linkdevice;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.linkdevice2.LinkDevicePresenter;
import com.torberel.sc.avacar.linkdevice.impl2.LinkDevicePresenterImpl;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.views.PinTextView;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LinkPinActivity extends BaseBleActivity implements View.OnClickListener, LinkPinView, EasyPermissions.PermissionCallbacks {
    private LinearLayout titleLayout, finishLayout;
    private PinTextView pinView;
    private LinkDevicePresenter pinPresenter = new LinkDevicePresenterImpl(this);
    /**
     * Set only by updateFinishButton, and it gates the finish tap.
     */
    private boolean pinValid;
    /**
     * True from a finish tap until the next onResume, so a double tap starts LinkCarActivity once.
     */
    private boolean submitting = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_linkpin;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleLayout = findViewById(R.id.layout_linkpin);
        finishLayout = findViewById(R.id.finish_pin);
        finishLayout.setOnClickListener(this);
        pinView = findViewById(R.id.pin_view);
        pinView.setInputCompleteListener(new PinTextView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                // Both callbacks run the same length check, so the button follows the current text
                // whether the input has just filled or just lost a character. For example, 8
                // characters enable it and 7 disable it.
                updateFinishButton(pinView.getEditContent().trim().length() == 8);
            }

            @Override
            public void onInputIncomplete() {
                updateFinishButton(pinView.getEditContent().trim().length() == 8);
            }
        });
        initViews();
        // Sets the shared foreground flag that the link result screens clear.
        MyApplication.instance.foreground = true;
    }

    @Override
    protected void onBluetoothStateChanged(boolean enabled) {
    }

    public void initViews() {
        TextView back = titleLayout.findViewById(R.id.tv_left);
        TextView title = titleLayout.findViewById(R.id.tv_title);
        title.setText(R.string.input_pin);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
        TextView website = findViewById(R.id.tv_website);
        TextView support = findViewById(R.id.tv_support);
        website.setOnClickListener(this);
        support.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_website:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website))));
                break;
            case R.id.tv_support:
                // With the permission already held, a confirmation dialog comes first. Otherwise
                // request code 242 goes with the system prompt, and a grant places the call
                // directly from onPermissionsGranted.
                if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    showGpsDialog(getString(R.string.tel_support));
                } else {
                    EasyPermissions.requestPermissions(this, getString(R.string.call_permission), 242, Manifest.permission.CALL_PHONE);
                }
                break;
            case R.id.finish_pin:
                if (pinValid && !submitting) {
                    submitting = true;
                    // The trimmed PIN is saved under the sp_carPin key so it is in place before
                    // LinkCarActivity starts.
                    SecurePrefs.putSecureString(context, getString(R.string.sp_carPin), pinView.getEditContent().trim());
                    startActivity(new Intent(this, LinkCarActivity.class));
                }
                break;
            default:
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.info("权限", "成功获取");
        // Unlike the held-permission path, a fresh grant places the call at once without the
        // confirmation dialog.
        startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + getString(R.string.tel_support))));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //permissionsDenied
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle(R.string.permission_title).setRationale(R.string.permission_desc).setPositiveButton(R.string.permission_yes).setNegativeButton(R.string.permission_no).build().show();
        }
    }

    /**
     * Swaps the finish background between its enabled and disabled images and records the result
     * in pinValid.
     */
    public void updateFinishButton(boolean show) {
        if (show) {
            finishLayout.setBackgroundResource(R.mipmap.common_btnbg);
            pinValid = true;
        } else {
            finishLayout.setBackgroundResource(R.mipmap.common_btnbgn);
            pinValid = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showGpsDialog(String tel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(tel);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("呼叫", (dialog, id) -> {
            dialog.dismiss();
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + tel)));
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    @Override
    public void onSuccess(BaseResp resp) {
        // Each API response first closes the loading indicator and is then passed to handleError.
        dismissLoading();
        handleError(resp);
    }

    @Override
    public void onFailure(Throwable e) {
        dismissLoading();
        NetworkErrorHandler.handleNetworkError(e);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the finish button after the user returns, for example from LinkCarActivity.
        submitting = false;
    }

}
