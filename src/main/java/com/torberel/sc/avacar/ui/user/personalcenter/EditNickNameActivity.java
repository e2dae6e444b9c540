/*
 * Lets the user change their nickname: the field is filled from the NICK_NAME intent extra, spaces
 * are stripped as they are typed, and save runs local checks before passing an EditNickReq to the
 * presenter. The presenter answers through the NickNameView callbacks. onNickNameSaved stores the
 * new name in SessionStore, notifies ImageEventNotifier and closes the screen, while onSuccess and
 * onFailure end the loading state and report the problem. showLoading is called just before the
 * request so each of those callbacks has a loading state to dismiss.
 */
package com.torberel.sc.avacar.ui.user.personalcenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.event.ImageEventNotifier;
import com.torberel.sc.avacar.personal.contract.EditNickContract;
import com.torberel.sc.avacar.personal.contract.impl.EditNickPresenter;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.personal.EditNickReq;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑昵称界面
 */

public class EditNickNameActivity extends BaseBleActivity implements View.OnClickListener, NickNameView{
    private EditText nickEdit;
    private Button saveButton;
    private TextView backView;
    private TextView titleView;

    /**
     * Null when the extra is absent; both the null check in initViews and the equals test in
     * submitNickName allow for that.
     */
    private String nickName = "";

    private EditNickContract presenter = new EditNickPresenter(this);

    /**
     * Two to twenty characters, each an ASCII letter, a digit or a CJK ideograph in U+4E00 to
     * U+9FA5; e.g. "Li明" passes, while "a" and "a_b" fail.
     */
    private Pattern nickPattern = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5]{2,20}$");

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_nickname;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        nickName = getIntent().getStringExtra("NICK_NAME");

        backView = (TextView) findViewById(R.id.tv_back);
        backView.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.avacar_personal_edit_nick);

        nickEdit = (EditText) findViewById(R.id.et_name);

        if (nickName != null) {
            nickEdit.setText(nickName);
            // Puts the cursor after the last character so typing continues at the end.
            nickEdit.setSelection(nickName.length());
        }

        saveButton = (Button) findViewById(R.id.btn_save);
    }

    @Override
    public void initData() {
        saveButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 昵称中不允许出现空格，输入后立即去除
                if (charSequence.toString().contains(" ")) {
                    // Setting the text again fires onTextChanged once more, but the new text has
                    // no space, so this branch is not re-entered; the cursor then goes back to
                    // start, the offset where the edit began.
                    String toDelete = charSequence.toString();
                    nickEdit.setText(toDelete.replaceAll(" ",""));
                    nickEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void onBluetoothStateChanged(boolean on) {

    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == saveButton) {
            submitNickName();
        }
    }

    private void submitNickName() {
        // Rapid clicks are dropped silently; the later checks (network, empty, unchanged, pattern)
        // each show a toast and stop before any request.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        if (!NetworkUtil.getInstance().isNetworkAvailable(context)){
            ToastUtils.showToast(getString(R.string.please_opennet));
            return ;
        }

        String name = nickEdit.getText().toString();

        if (name.length()<1){
            ToastUtils.showToast(getString(R.string.alias_set_hint));
            return ;
        }

        if (name.equals(nickName)){
            ToastUtils.showToast(getString(R.string.alias_not_change));
            return ;
        }

        Matcher matcher = nickPattern.matcher(name);
        if (!matcher.matches()) {
            ToastUtils.showToast(getString(R.string.alias_lengthhint));
            return;
        }
        showLoading();
        presenter.editNick(new EditNickReq(name));
    }

    @Override
    public void onSuccess(BaseResp resp) {
        dismissLoading();
        handleError(resp);
    }

    @Override
    public void onFailure(Throwable e) {
        dismissLoading();
        NetworkErrorHandler.handleNetworkError(e);
    }

    /**
     * 保存昵称结束
     */
    @Override
    public void onNickNameSaved() {
        dismissLoading();
        // Saves the field's text as it is when the callback runs as the session nickname.
        SessionStore.setNickname(nickEdit.getText().toString());
        ImageEventNotifier.getInstance().notifyImageReset();
        ToastUtils.showToast(getString(R.string.avacar_save_nick_success));
        this.finish();
    }
}
