/*
 * Shows the car's details: its VIN, plate number, model name and four status lines, with a
 * scan-line animation over the car picture on entry. initViews sizes the layout, starts the scan
 * and fetches the stored plate from the server into SecurePrefs; when the scan ends,
 * refreshCarInfo reads VIN and plate into the views. The edit button toggles between opening a
 * custom plate keyboard and validating and uploading the plate, with the editing flag deciding
 * which branch runs. Status texts arrive as sticky EventBus events, each type routed to its own
 * TextView.
 */
package com.torberel.sc.avacar.ui.mainhome;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.holders.LabelBox;
import com.torberel.sc.avacar.holders.StringBox;
import com.torberel.sc.avacar.holders.TextBox;
import com.torberel.sc.avacar.holders.ValueBox;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.req.ReqUploadCarMsg;
import com.torberel.sc.avacar.net.entity.resp.RespQueryCarMsg;
import com.torberel.sc.avacar.net.entity.resp.RespUploadCarMsg;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.CarModelHelper;
import com.torberel.sc.avacar.util.DensityUtils;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.ScreenUtils;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.inputlibrary.EditTextTouchListener;
import com.torberel.sc.inputlibrary.KeyboardUtil;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarInfoActivity extends BaseLocationActivity implements View.OnClickListener {

    private ViewGroup titleLayout;

    private ViewGroup contentLayout;

    private ViewGroup carMsgLayout;

    private ImageView carPicView;

    private TextView titleView;

    private EditText plateNumberEdit;

    private TextView vinView;

    private TextView carTypeView;

    private FrameLayout scanContainer;

    private ImageView scanImage;

    private TranslateAnimation scanAnimation;

    private ImageView editButton;

    private ScrollView scrollView;

    private KeyboardUtil keyboardUtil;

    private ViewGroup rootView;

    /**
     * True while the plate field counts as being edited; onClick uses it to choose between opening
     * the keyboard and saving, and the text watcher and a successful upload also change it.
     */
    private boolean editing = false;

    /**
     * Main-thread handler for the delayed scan cancel and keyboard attach; onDestroy clears every
     * callback on it.
     */
    private Handler handler = new Handler();

    /**
     * Guards showKeyboard so repeated taps queue only one delayed attach; hideKeyboard sets it
     * back to true.
     */
    private boolean keyboardHidden = true;

    /**
     * Posted 5060 ms after start; the scan runs 2500 ms and repeats once, so 5000 ms in all, and
     * this cancel comes just after the normal end.
     */
    private Runnable cancelScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (scanAnimation != null) {
                scanAnimation.cancel();
            }
        }
    };

    // Chinese licence plate: province character, a letter, then five letters/digits (last may be a special suffix)
    private Pattern plateNumberPattern = Pattern.compile("^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领]{1}[A-Z]{1}[A-Z0-9]{4}[A-Z0-9挂学警港澳]{1}$");

    @Override
    public int getLayoutId() {
        return R.layout.activity_carinfo;
    }

    @Override
    public void initViews(Bundle bundle) {
        // EventBus throws if a subscriber registers twice, so this check avoids that; the sticky
        // handlers below get the last posted event of each type as soon as this runs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.rootView = (ViewGroup) findViewById(R.id.root_view);
        this.contentLayout = (ViewGroup) findViewById(R.id.layout_content_match);
        this.titleLayout = (ViewGroup) findViewById(R.id.layout_carinfo_title);
        this.titleView = (TextView) this.titleLayout.findViewById(R.id.tv_title_ble);
        ((TextView) this.titleLayout.findViewById(R.id.tv_back_ble)).setOnClickListener(this);
        this.carMsgLayout = (ViewGroup) findViewById(R.id.carMsg2);
        this.carPicView = (ImageView) findViewById(R.id.carPic);
        this.carTypeView = (TextView) findViewById(R.id.type);
        this.titleView.setText(R.string.car_info);
        this.vinView = (TextView) findViewById(R.id.tv_car_vin);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Two specs of mode UNSPECIFIED let the title report its natural height before layout has
        // run.
        this.titleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        int measuredHeight = this.titleLayout.getMeasuredHeight();
        this.titleLayout.getMeasuredWidth();
        // Minimum content height is screen height less title height less 25 dp rounded up; e.g.
        // 1920 px screen, 150 px title and density 3 give 1920 - 150 - 75 = 1695 px.
        this.contentLayout.setMinimumHeight((height - measuredHeight) - ((int) Math.ceil((double) (getResources().getDisplayMetrics().density * 25.0f))));
        this.scrollView = (ScrollView) findViewById(R.id.scroll_view);
        this.scanContainer = (FrameLayout) findViewById(R.id.frame_layout);
        this.scanImage = (ImageView) findViewById(R.id.iv_car_scan);
        // The scan line keeps its layout space while invisible and becomes visible when the
        // animation starts.
        this.scanImage.setVisibility(View.INVISIBLE);
        this.editButton = (ImageView) findViewById(R.id.iv_edit);
        this.editButton.setOnClickListener(this);
        this.plateNumberEdit = (EditText) findViewById(R.id.et_plate_number);
        final int[] screenSize = ScreenUtils.getScreenSize(this);
        // Posted so the change runs after the view is attached; the info panel takes two sixths of
        // the screen height, e.g. 1920 gives 640 px.
        this.carMsgLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = CarInfoActivity.this.carMsgLayout.getLayoutParams();
                layoutParams.height = (screenSize[1] * 2) / 6;
                CarInfoActivity.this.carMsgLayout.setLayoutParams(layoutParams);
                CarInfoActivity.this.carMsgLayout.postInvalidate();
            }
        });
        // Height is screen height less 90 dp and width keeps a 500:1049 ratio; e.g. 1920 px and
        // density 3 give 1920 - 270 = 1650 high and 1650 * 500 / 1049 = 786 wide.
        this.carPicView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = CarInfoActivity.this.carPicView.getLayoutParams();
                layoutParams.height = screenSize[1] - DensityUtils.dp2px(CarInfoActivity.this, 90.0f);
                layoutParams.width = ((screenSize[1] - DensityUtils.dp2px(CarInfoActivity.this, 90.0f)) * 500) / 1049;
                CarInfoActivity.this.carPicView.postInvalidate();
            }
        });
        // The scan starts before the plate request returns; the plate is only read back from
        // SecurePrefs when the animation ends, so the field shows whatever is stored at that
        // moment.
        startScanAnimation();
        this.handler.postDelayed(this.cancelScanRunnable, 5060);
        requestPlateNumber();
        setupKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.getInstance().trackEvent("1", 4, "app_page_02");
    }

    private void setupKeyboard() {
        this.keyboardUtil = new KeyboardUtil(this, this.rootView, this.scrollView);
        this.keyboardUtil.setVisibilityListener(new IdleInputListener());
        this.keyboardUtil.setEditActionListener(new IdleKeyboardListener());
        this.plateNumberEdit.setOnTouchListener(new EditTextTouchListener(this.keyboardUtil, 9, -1));
    }

    /**
     * Handles the back key itself only on its first press, not on auto-repeat.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        boolean result;
        // 4 is KeyEvent.KEYCODE_BACK; other keys and repeats go straight to the base class.
        if (i != 4 || keyEvent.getRepeatCount() != 0) {
            return super.onKeyDown(i, keyEvent);
        }
        // Back key closes the plate number keyboard before leaving the page
        if (this.keyboardUtil.visible) {
            this.keyboardUtil.hideSystemKeyboard();
            this.keyboardUtil.dismissKeyboard();
            this.keyboardUtil.closeKeyboard();
            // super is not called here, so the first back press only closes the keyboard and the
            // activity stays open.
            result = false;
        } else {
            result = super.onKeyDown(i, keyEvent);
        }
        return result;
    }

    /**
     * Slides the scan line from just above the container's top edge down through the container's
     * height; e.g. a 40 px line in a 400 px container moves from -40 to 360.
     */
    private void startScanAnimation() {
        int scanHeight = measureViewHeight(this.scanImage);
        int containerHeight = measureViewHeight(this.scanContainer);
        Logger.log("AvaCar-UI", "ivScanHeight: " + scanHeight + " containerHeight: " + containerHeight);
        this.scanAnimation = new TranslateAnimation(0.0f, 0.0f, (float) (-scanHeight), (float) ((-scanHeight) + containerHeight));
        this.scanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Car details are filled only once the scan has finished (or been cancelled), so
                // they appear after the animation.
                CarInfoActivity.this.refreshCarInfo();
                CarInfoActivity.this.scanImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                CarInfoActivity.this.scanImage.setVisibility(View.VISIBLE);
            }
        });
        this.scanAnimation.setDuration(2500);
        // A repeat count of 1 plays the slide twice, 5000 ms in total.
        this.scanAnimation.setRepeatCount(1);
        this.scanImage.setAnimation(this.scanAnimation);
        this.scanAnimation.startNow();
    }

    /**
     * Fills the VIN and plate from stored values, resolves the model name from the VIN, and then
     * adds the text watcher.
     */
    private void refreshCarInfo() {
        Logger.log("CAR_INFO", "VIN: " + SessionStore.getVin());
        if (!Utils2.isEmpty(SessionStore.getVin())) {
            this.vinView.setText(SessionStore.getVin());
        } else {
            this.vinView.setText("");
        }
        if (!TextUtils.isEmpty(SecurePrefs.getSecureString(this.context, "PlateNumber"))) {
            // The plate is set before the watcher below is added, so filling it in here does not
            // mark the page as editing.
            this.plateNumberEdit.setText(SecurePrefs.getSecureString(this.context, "PlateNumber"));
        } else {
            this.plateNumberEdit.setText("");
        }
        CarModelHelper.resolveCarModel(SessionStore.getVin(), new CarModelHelper.ModelCallback() {
            @Override
            public void onModelResolved(String name, String imageUrl) {
                CarInfoActivity.this.carTypeView.setText(name);
            }
        });
        // Any typed change leaves editing true and shows the save icon: beforeTextChanged resets
        // it, then onTextChanged sets it again.
        this.plateNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                CarInfoActivity.this.editing = false;
                CarInfoActivity.this.editButton.setImageResource(R.mipmap.carinfo_edit);
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                CarInfoActivity.this.editing = true;
                CarInfoActivity.this.editButton.setImageResource(R.mipmap.carinfo_save);
            }
        });
    }

    /**
     * Visibility callback with no action, passed because KeyboardUtil takes a listener.
     */
    class IdleInputListener implements KeyboardUtil.VisibilityListener {
        @Override
        public void onVisibilityChanged(int i, EditText editText) {
        }

        IdleInputListener() {
        }
    }

    /**
     * Key-action callback with no action, passed to KeyboardUtil for the same reason.
     */
    class IdleKeyboardListener implements KeyboardUtil.EditTextKeyActionHolder {
        @Override
        public void onKeyAction(int i, EditText editText) {
        }

        IdleKeyboardListener() {
        }
    }

    /**
     * Measures with UNSPECIFIED specs, so the result is the view's wanted height, usable before
     * layout.
     */
    private int measureViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        int measuredHeight = view.getMeasuredHeight();
        view.getMeasuredWidth();
        return measuredHeight;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_edit:
                // In editing mode a tap saves: the keyboard is closed first, then the plate must
                // match the full pattern (e.g. seven characters) or only an error toast is shown
                // and editing stays on.
                if (this.editing) {
                    final String plateNumber = this.plateNumberEdit.getText().toString();
                    hideKeyboard();
                    if (this.plateNumberPattern.matcher(plateNumber).matches()) {
                        uploadPlateNumber(plateNumber);
                    } else {
                        ToastUtils.showToast(getString(R.string.car_cp_error));
                    }
                } else {
                    // Outside editing mode a tap enters it: the keyboard opens, the icon turns to
                    // save and the cursor shows.
                    this.editing = true;
                    showKeyboard();
                    this.editButton.setImageResource(R.mipmap.carinfo_save);
                    this.plateNumberEdit.setCursorVisible(true);
                }
                return;
            case R.id.tv_back_ble:
                finish();
                return;
            default:
                return;
        }
    }

    private void hideKeyboard() {
        this.keyboardHidden = true;
        this.keyboardUtil.dismissKeyboard();
    }

    /**
     * Attaches the custom keyboard after a 1000 ms delay, with the caret at the end of the current
     * plate text.
     */
    private void showKeyboard() {
        if (this.keyboardHidden) {
            this.keyboardHidden = false;
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CarInfoActivity.this.keyboardUtil.attachKeyboard(CarInfoActivity.this.plateNumberEdit, 9, -1);
                    CarInfoActivity.this.plateNumberEdit.setSelection(CarInfoActivity.this.plateNumberEdit.getText().length());
                    // 130 is View.FOCUS_DOWN. It scrolls to the bottom so the plate field stays
                    // above the keyboard; posted, so it runs after the layout that gives the
                    // keyboard its room.
                    CarInfoActivity.this.scrollView.post(() -> CarInfoActivity.this.scrollView.fullScroll(130));
                }
            }, 1000);
        }
    }

    /**
     * Fetches the car record for the stored VIN on an IO thread and handles the result on the main
     * thread.
     */
    public void requestPlateNumber() {
        RetrofitClient.getInstance().createService(ServiceApi.class).getCarInfo(SessionStore.getVin()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((RespQueryCarMsg respQueryCarMsg) -> {
            // A successful reply with no data means no plate is on record, so an empty plate is
            // stored rather than an error shown.
            if (respQueryCarMsg.isSuccess() && respQueryCarMsg.getData() == null) {
                SecurePrefs.putSecureString(CarInfoActivity.this.context, "PlateNumber", "");
            } else if (!respQueryCarMsg.isSuccess() || respQueryCarMsg.getData() == null) {
                ResponseErrorHandler.handleErrorCode(respQueryCarMsg.getErrorCode());
            } else {
                SecurePrefs.putSecureString(CarInfoActivity.this.context, "PlateNumber", respQueryCarMsg.getData().getPlateNumber());
            }
        }, (Throwable throwable) -> {
            throwable.printStackTrace();
            NetworkErrorHandler.handleNetworkError(throwable);
        });
    }

    /**
     * Resolves the model name first because the upload request carries VIN, plate and model name
     * together.
     */
    public void uploadPlateNumber(final String plateNumber) {
        CarModelHelper.resolveCarModel(SessionStore.getVin(), new CarModelHelper.ModelCallback() {
            @Override
            public void onModelResolved(String name, String imageUrl) {
                RetrofitClient.getInstance().createService(ServiceApi.class).uploadCarMsg(new ReqUploadCarMsg(SessionStore.getVin(), plateNumber, name)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((RespUploadCarMsg respUploadCarMsg) -> {
                    // On success the edit state is reset and the new plate stored locally, so a
                    // later refreshCarInfo shows it.
                    if (respUploadCarMsg.isSuccess()) {
                        CarInfoActivity.this.editing = false;
                        CarInfoActivity.this.editButton.setImageResource(R.mipmap.carinfo_edit);
                        CarInfoActivity.this.plateNumberEdit.setCursorVisible(false);
                        CarInfoActivity.this.plateNumberEdit.clearFocus();
                        SecurePrefs.putSecureString(CarInfoActivity.this.context, "PlateNumber", plateNumber);
                        ToastUtils.showToast(CarInfoActivity.this.getString(R.string.platenum_savesuc));
                        return;
                    }
                    ResponseErrorHandler.handleErrorCode(respUploadCarMsg.getErrorCode());
                }, (Throwable throwable) -> {
                    throwable.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(throwable);
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A null token removes every pending callback, so neither the scan cancel nor the delayed
        // keyboard attach runs after the activity is gone.
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sticky subscribers on the main thread; each box type goes to its own TextView, and the last
     * event of each type is delivered at registration too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void changeBaseCarMsgOil(LabelBox labelBox) {
        ((TextView) findViewById(R.id.oilMsg)).setText(labelBox.text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void changeBaseCarMsgMil(ValueBox valueBox) {
        ((TextView) findViewById(R.id.milMsg)).setText(valueBox.text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void changeBaseCarMsgKee(TextBox textBox) {
        ((TextView) findViewById(R.id.keeMsg)).setText(textBox.text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void changeBaseCarMsgBat(StringBox stringBox) {
        ((TextView) findViewById(R.id.batMsg)).setText(stringBox.text);
    }
}
