/*
 * First step of online booking: it shows the chosen dealer and the bound vehicle's VIN and model,
 * and collects a plate number through a custom keyboard popup. initViews sends the user to the
 * device link screen when no pin is stored. Otherwise it wires the views, fills the model from the
 * VIN, attaches PlateTextWatcher and requests car info to prefill the plate. PlateTextWatcher
 * enables the next button once the trimmed plate is longer than six characters. onClick then
 * checks the plate against pattern and forwards the dealer and a BookMsgEntity to
 * BookOnlineActivity2, and onDestroy disposes the car info request.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.BookMsgEntity;
import com.torberel.sc.avacar.net.entity.resp.DealerDataBean;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.linkdevice.LinkCheckActivity;
import com.torberel.sc.avacar.util.CarModelHelper;
import com.torberel.sc.avacar.util.KeyboardHelper;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.StatusBarUtil;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.views.DimPopupWindow;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *Class: BookOnlineFirstActivity
 * 功能说明: 在线预约第一步，确认经销商、车辆信息并填写车牌号
 */
public class BookOnlineFirstActivity extends BaseLocationActivity implements View.OnClickListener {

    //视图相关 自定义输入车牌
    private LinearLayout rootLayout;
    private LinearLayout titleLayout;
    /**
     * Recreated, together with keyboardHelper, on every tap of the plate field.
     */
    private DimPopupWindow keyboardPopupWindow;
    private KeyboardHelper keyboardHelper;
    private TextView dealerNameTextView;
    private TextView userVinTextView;
    private TextView userModelTextView;
    private EditText userPlateEditText;
    private LinearLayout todoBookLayout2;

    //数据相关及校验车牌时需要的字段
    private DealerDataBean dealerDataBean;
    /**
     * Stays null when initViews redirects for a missing pin, which is why onDestroy checks it
     * before disposing.
     */
    private io.reactivex.disposables.Disposable carInfoDisposable;
    /**
     * Seven characters in all: a first character from a fixed character set or A-Z, one capital
     * letter, four capitals or digits, then a last character that is a capital, a digit or one of
     * a few extra characters; "AB1234C" matches, while lowercase input or an eight-character plate
     * does not.
     */
    private Pattern pattern = Pattern.compile("^[\u4eac\u6d25\u6caa\u6e1d\u5180\u8c6b\u4e91\u8fbd\u9ed1\u6e58\u7696\u9c81\u65b0\u82cf\u6d59\u8d63\u9102\u6842\u7518\u664b\u8499\u9655\u5409\u95fd\u8d35\u7ca4\u9752\u85cf\u5ddd\u5b81\u743c\u4f7f\u9886A-Z]{1}[A-Z]{1}[A-Z0-9]{4}[A-Z0-9\u6302\u5b66\u8b66\u6e2f\u6fb3]{1}$");

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookonlinefirst;
    }//设置Activity显示的布局

    @Override
    public void initViews(Bundle savedInstanceState) {
        //如果没有绑定到设备，则提示并跳转到连接检查界面
        if (TextUtils.isEmpty(SessionStore.getPin())) {
            // With no pin the rest of the setup is skipped, so the view fields stay null and the
            // activity finishes at once.
            ToastUtils.showToast(getString(R.string.link_obd_first));
            startActivity(new Intent(this, LinkCheckActivity.class));
            finish();
        } else {
            StatusBarUtil.setStatusBar(this);//设置系统状态栏
            //控件初始化
            rootLayout = (LinearLayout) findViewById(R.id.layout_book_first);
            titleLayout = (LinearLayout) findViewById(R.id.layout_booktitle_first);
            todoBookLayout2 = (LinearLayout) findViewById(R.id.layout_todo_book);
            todoBookLayout2.setOnClickListener(this);
            // setOnClickListener makes the view clickable, so this call must come after it to keep
            // the next button disabled until a plate is entered.
            todoBookLayout2.setClickable(false);
            dealerNameTextView = (TextView) findViewById(R.id.book_dealer_name);
            userVinTextView = (TextView) findViewById(R.id.book_user_vin);
            userPlateEditText = (EditText) findViewById(R.id.book_user_plate);
            userModelTextView = (TextView) findViewById(R.id.book_user_model);
            userVinTextView.setText(SessionStore.getVin());
            //根据vin码解析车型字段
            CarModelHelper.resolveCarModel(SessionStore.getVin(), (model, platform) -> userModelTextView.setText(model));

            //禁止编辑框获取焦点时弹出系统软键盘
            try {
                // Calls setShowSoftInputOnFocus through reflection so that focusing the plate
                // field does not raise the system keyboard; if the lookup or call fails the
                // exception is only printed and the system keyboard may still appear.
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(userPlateEditText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //对车牌号编辑框添加监听，如果点击时，就加载并显示自定义的车牌输入框
            userPlateEditText.setOnClickListener(view -> {
                // Hides any system keyboard already shown, then inflates the custom keyboard
                // layout, binds a new KeyboardHelper to the plate field and its KeyboardView, and
                // shows the dimming popup at the bottom of the root layout.
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(userPlateEditText.getWindowToken(),
                            0);
                }
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(
                        R.layout.view_input_custom, null);
                KeyboardView keyboardView = (KeyboardView) popupView
                        .findViewById(R.id.input_keyboard_view);
                keyboardHelper = new KeyboardHelper(context, userPlateEditText,
                        keyboardView);
                keyboardPopupWindow = new DimPopupWindow(
                        this, popupView);
                keyboardPopupWindow.showAtLocation(rootLayout,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            });
            userPlateEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    int len = s.toString().length();
                    // Moves the cursor to the end after every change, so keys from the custom
                    // keyboard always append.
                    userPlateEditText.setSelection(len);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            //头部视图设置，设置和和监听
            setupTitleBar();

            //重要逻辑相关的初始化，包括取dealer数据的传入，及车牌按钮等按钮状态的监听反馈
            dealerDataBean = (DealerDataBean) getIntent().getSerializableExtra("dealerObjectFirst");
            // The extra is used without a null check, so the previous screen must pass a
            // DealerDataBean under "dealerObjectFirst".
            dealerNameTextView.setText(dealerDataBean.getName());
            PlateTextWatcher plateTextWatcher = new PlateTextWatcher();
            userPlateEditText.addTextChangedListener(plateTextWatcher);
            //请求车辆信息，自动填充车牌
            requestCarInfo();
        }
    }

    //页面恢复显示时记录埋点，网络不可用时提示用户
    @Override
    protected void onResume() {
        super.onResume();
        // Records a page-view analytics event on every resume, then warns if the network is off;
        // the screen stays open either way.
        EventTracker.getInstance().trackEvent("1", 4, "app_page_13");//埋点事件点
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            ToastUtils.showToast(getString(R.string.please_open_net));
        }
    }

    //设置头部视图
    public void setupTitleBar(){
        TextView leftTextView = (TextView) titleLayout.findViewById(R.id.tv_left);
        TextView rightTextView = (TextView) titleLayout.findViewById(R.id.tv_right);
        TextView titleTextView = (TextView) titleLayout.findViewById(R.id.tv_title);
        titleTextView.setText(R.string.service_book_online);
        leftTextView.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener((View v) -> finish());
        rightTextView.setOnClickListener((View v) -> startActivity(new Intent(this,BookRecordActivity.class)));
    }

    //控件相关的各种点击监听事件，各种关键的跳转事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_todo_book:
                // The button turns clickable at more than six characters, but the text must still
                // fully match; an eight-character plate enables the button and then fails here
                // with a toast.
                Matcher m = pattern.matcher(userPlateEditText.getText().toString());
                if (!m.matches()) {
                    ToastUtils.showToast("请输入正确的车牌号");
                } else {
                    BookMsgEntity bookMsgEntity = new BookMsgEntity();
                    bookMsgEntity.setDealerName(dealerNameTextView.getText().toString());
                    bookMsgEntity.setVinNum(userVinTextView.getText().toString());
                    bookMsgEntity.setPlateNum(userPlateEditText.getText().toString());
                    // The entity takes the texts as displayed, so the model is whichever of the
                    // VIN-derived or server-supplied values was set last.
                    bookMsgEntity.setCarModel(userModelTextView.getText().toString());
                    Intent intent = new Intent(this,BookOnlineActivity2.class);
                    intent.putExtra("dealerObject", dealerDataBean);
                    intent.putExtra("bookMsg", bookMsgEntity);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键结束当前界面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish runs first, and super.onKeyDown still handles the key and supplies the return
            // value.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (carInfoDisposable != null) {
            carInfoDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * 根据vin码请求车辆信息，自动填充车牌号和车型
     */
    public void requestCarInfo(){
        ServiceApi service = RetrofitClient.getInstance().createService(ServiceApi.class);
        // Subscribes on the IO scheduler and observes on the main thread, because the result
        // updates views.
        carInfoDisposable = service.getCarInfo(userVinTextView.getText().toString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((carInfoResponse) -> {
                    if (carInfoResponse.isSuccess() && carInfoResponse.getData() != null) {
                        // setText fires PlateTextWatcher, which applies the same more-than-six
                        // check; the block below repeats it on the text just set.
                        userPlateEditText.setText(carInfoResponse.getData().getPlateNumber());
                        if (userPlateEditText.getText().toString().trim().length() > 6) {
                            todoBookLayout2.setClickable(true);
                            todoBookLayout2.setBackgroundResource(R.mipmap.common_btnbg);
                        } else {
                            todoBookLayout2.setClickable(false);
                            todoBookLayout2.setBackgroundResource(R.mipmap.common_btnbgn);
                        }
                        // A non-empty vehicle type from the server replaces the model text derived
                        // from the VIN; an empty one leaves it unchanged.
                        if(!TextUtils.isEmpty(carInfoResponse.getData().getVehicleType())){
                            userModelTextView.setText(carInfoResponse.getData().getVehicleType());
                        }
                    } else {
                        // Both failed responses and transport errors go to the shared handlers,
                        // and the plate is left for the user to type.
                        ResponseErrorHandler.handleErrorCode(carInfoResponse.getErrorCode());
                    }
                }, (Throwable t) -> {
                    t.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(t);
                });
    }

    /**
     * Enables the next button and switches to the active background when the trimmed text exceeds
     * six characters: "AB1234C" (7) enables it and "AB123" (5) disables it.
     */
    class PlateTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (userPlateEditText.getText().toString().trim().length() > 6) {
                todoBookLayout2.setClickable(true);
                todoBookLayout2.setBackgroundResource(R.mipmap.common_btnbg);
            } else {
                todoBookLayout2.setClickable(false);
                todoBookLayout2.setBackgroundResource(R.mipmap.common_btnbgn);
            }
        }
    }


}
