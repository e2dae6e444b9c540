/*
 * Runs an online booking form for a service appointment at one dealer. The user picks repair or
 * maintenance, a date, a time slot and, for maintenance, a package, then enters a name, a phone
 * number and a fault description, and the form is posted to the booking endpoint. Dealer and
 * vehicle data arrive as serializable intent extras read in initViews, which also starts fetching
 * the package list into two parallel name and code lists. Maintenance time slots come from the
 * server and repair slots are built locally in 15-minute steps, and both are shown through
 * showTimePicker. A shared TextWatcher turns the submit button on and off, onClick runs stricter
 * checks, and submitBooking sends the request and opens a result screen on success or on two known
 * failure codes.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.TieBean;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.example.timepikerlibrary.TimePicker;
import com.example.timepikerlibrary.TimePickerBuilder;
import com.example.timepikerlibrary.listener.OnResultListener;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.event.MessageEvent;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.BookMsgEntity;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.CarModelHelper;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.net.entity.resp.DealerDataBean;
import com.torberel.sc.avacar.net.entity.req.ReqBookService;
import com.torberel.sc.avacar.net.entity.resp.RespBookPackage;
import com.torberel.sc.avacar.net.entity.resp.RespBookService;
import com.torberel.sc.avacar.net.entity.resp.RespBookTime;
import com.torberel.sc.avacar.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both initViews and getLayoutId are overrides, and the context field used in onClick is not
 * declared here, so it comes from BaseLocationActivity.
 */
public class BookOnlineActivity extends BaseLocationActivity implements View.OnClickListener {
    private LinearLayout mainLayout;//预约页主线性布局
    private LinearLayout bookOnlineLayout;
    private LinearLayout entryLayout;//选择保养规范布局
    private LinearLayout dateLayout;//预约日期
    private LinearLayout timeLayout;
    private LinearLayout submitLayout;
    private LinearLayout maintainLayout;
    private LinearLayout faultLayout;
    private TextView serviceText;//选择服务内容
    private TextView timeText;//预约时间显示
    private TextView dateText;//预约日期显示
    private EditText nameInput, phoneInput, faultInput;
    private RadioGroup rgservicegroup;
    private ImageView clearImage, phoneclear;
    /**
     * Read from the "dealerObject" extra. Its code, name, address and phone feed the request and
     * the result screen, and initViews dereferences it at once, so the extra must be present.
     */
    private DealerDataBean dealer;
    /**
     * Read from the "bookMsg" extra; it supplies the plate number and VIN sent with the booking.
     */
    private BookMsgEntity bookMessage;
    /**
     * Parallel to packageCodes: the name at index i belongs to the code at index i, because
     * loadPackages appends both in the same loop.
     */
    private List<String> packageNames = new ArrayList<>();//保养包列表
    private List<String> packageCodes = new ArrayList<>();//保养包code，与保养包列表对应
    /**
     * For maintenance this is replaced by the server's list; for repair it is cleared and refilled
     * locally before the picker opens.
     */
    private List<String> bookTimes = new ArrayList<>();//可选的预约时间
    /**
     * The repair time branch compares this with today's date built as year-MM-dd, so it must use
     * that zero-padded form for the current day to be detected.
     */
    private String selectedDate;//保养维修预约选取的日期
    /**
     * "2" means repair and "1" means maintenance, as set in the radio handler. The default "2"
     * keeps the repair rules in force until maintenance is checked.
     */
    private String appointType = "2";
    /**
     * Set by the package sheet or by a "maintain" EventBus message. Maintenance needs it before
     * time slots can be loaded and before submitting.
     */
    private String packageCode;
    /**
     * Non-null only while a submit request is in flight.
     */
    private LoadingDialog loadingDialog;
    private Pattern p1 = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z]{1,20}$");//预约的姓名
    /**
     * Exactly 11 digits starting with 1: "13800000000" matches, while the 10-digit "1380000000"
     * fails.
     */
    private Pattern p2 = Pattern.compile("^1[0-9]{10}$");//预约的电话
    private Pattern p3 = Pattern.compile("^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领A-Z]{1}[A-Z]{1}[A-Z0-9]{4}[A-Z0-9挂学警港澳]{1}$");//车牌号
    private DateSetListener dateSetListener = new DateSetListener();

    class DateSetListener implements DatePickerDialog.OnDateSetListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The shown text is not padded, but selectedDate below is.
            dateText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            timeText.setText("");//日期改变，则重置时间
            // Zero-pads the month and day separately. monthOfYear 2 and day 5 give "03" and "05",
            // and monthOfYear 10 and day 12 give "11" and "12". monthOfYear is 0-based, hence the
            // +1.
            if (((monthOfYear + 1 < 10) && (dayOfMonth < 10))) {
                selectedDate = year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth;
            } else if ((monthOfYear + 1 < 10)) {
                selectedDate = year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth;
            } else if (dayOfMonth < 10) {
                selectedDate = year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth;
            } else {
                selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            }
            Logger.log("选择的日期", selectedDate);
        }
    }

    /**
     * Takes the picker's millisecond value, stores the formatted date in selectedDate and shows
     * its first three parts.
     */
    private void applyDate(long time) throws Exception {
        selectedDate = DateFormatUtil.formatDate(time);
        String[] arr = selectedDate.split("-");
        // Relies on DateFormatUtil.formatDate returning at least three "-"-separated parts. Fewer throws
        // here, and showDatePicker only logs the exception.
        dateText.setText(arr[0] + "-" + arr[1] + "-" + arr[2]);
        timeText.setText("");//日期改变，则重置时间
    }

    /**
     * Writing timeText fires InputTextWatcher, which can enable the submit button.
     */
    private void setBookTime(String timeStr) throws Exception {
        timeText.setText(timeStr);
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the booking request runs. Both submit
     * callbacks call hideLoading.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * Views are looked up before initHeader because it uses clearImage, phoneclear, rgservicegroup
     * and bookOnlineLayout.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews(Bundle savedInstanceState) {
        mainLayout = findViewById(R.id.layout_bookmain);
        bookOnlineLayout = findViewById(R.id.layout_bookonline);
        submitLayout = findViewById(R.id.layout_dobook);
        submitLayout.setOnClickListener(this);
        // The submit area starts unclickable, and only InputTextWatcher switches it on.
        submitLayout.setClickable(false);
        entryLayout = findViewById(R.id.layout_choice_entry);
        entryLayout.setOnClickListener(this);
        timeLayout = findViewById(R.id.layout_choose_time);
        timeLayout.setOnClickListener(this);
        faultLayout = findViewById(R.id.layout_des_fault);
        maintainLayout = findViewById(R.id.layout_choice_maintain);
        TextView linkService = findViewById(R.id.service_items);
        linkService.setOnClickListener(this);
        rgservicegroup = findViewById(R.id.rgservice_book);
        serviceText = findViewById(R.id.choose_service_result);
        timeText = findViewById(R.id.book_user_time);
        dateText = findViewById(R.id.book_user_date);
        nameInput = findViewById(R.id.book_user_name);
        phoneInput = findViewById(R.id.book_user_phone);
        faultInput = findViewById(R.id.book_user_desfault);
        // The saved phone is filled in before the watcher is attached, so this does not run the
        // submit check.
        if (!TextUtils.isEmpty(SessionStore.getPhone())) {
            phoneInput.setText(SessionStore.getPhone());
        }
        dateLayout = findViewById(R.id.layout_choose_date);
        dateLayout.setOnClickListener(this);
        clearImage = findViewById(R.id.book_name_right);
        phoneclear = findViewById(R.id.book_clear_phone);
        phoneclear.setOnClickListener(this);
        initHeader();
        dealer = (DealerDataBean) getIntent().getSerializableExtra("dealerObject");
        bookMessage = (BookMsgEntity) getIntent().getSerializableExtra("bookMsg");

        // Dereferences both extras, so a missing dealer or booking extra fails here, during view
        // setup.
        Logger.log("getSerializableExtra", "" + dealer.getAddress());
        Logger.log("getSerializableExtra", "" + bookMessage.toString());

        // One watcher serves all six fields and re-checks every field whenever any of them
        // changes.
        InputTextWatcher mTextWatcher = new InputTextWatcher();
        nameInput.addTextChangedListener(mTextWatcher);
        phoneInput.addTextChangedListener(mTextWatcher);
        dateText.addTextChangedListener(mTextWatcher);
        timeText.addTextChangedListener(mTextWatcher);
        serviceText.addTextChangedListener(mTextWatcher);
        faultInput.addTextChangedListener(mTextWatcher);
        // The fetch is asynchronous. If the package sheet is opened before it returns, the sheet
        // lists nothing.
        loadPackages();//获取保养包列表
    }

    //获取预约保养时间
    public void loadBookTimes(String dealerCode, String appointmentDate, String packageCode) {

        // Requests the dealer's free slots for the date and package on an IO thread and handles
        // the result on the main thread. A successful non-empty list replaces bookTimes and opens
        // the picker; an empty or null list only shows a toast.
        RetrofitClient.getInstance().createService(ServiceApi.class).getBookingResources(dealerCode, appointmentDate, packageCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RespBookTime>() {
            @Override
            public void accept(RespBookTime respBookTime) throws Exception {
                if (respBookTime.isSuccess()) {
                    bookTimes.clear();
                    if (respBookTime.getData() != null && respBookTime.getData().size() > 0) {
                        bookTimes = respBookTime.getData();
                        // Keeps a second picker from opening if the time row is tapped again while
                        // one is still up.
                        if (!timePickerShowing) {
                            Logger.log("弹出时间预约耗时","请求成功"+ (System.currentTimeMillis()-startTime));
                            showTimePicker(bookTimes);
                        }
                    } else if (respBookTime.getData() == null || respBookTime.getData().size() == 0) {
                        ToastUtils.showToast("当前时间不可预约");
                    }
                } else {
                    // A failed response is passed on by error code, and bookTimes stays cleared.
                    ResponseErrorHandler.handleErrorCode(respBookTime.getErrorCode());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // Transport failures go to the shared network handler, and no picker opens.
                NetworkErrorHandler.handleNetworkError(throwable);
            }
        });
    }


    /**
     * Set when the time row is tapped; used only to log how long the picker took to appear.
     */
    long startTime;
    /**
     * Set true after a picker is shown and false when the library reports a result. Only the
     * server-slot path checks it.
     */
    boolean timePickerShowing;

    /**
     * 弹出时间选择框
     */
    protected void showTimePicker(List<String> timeList) {
        // The chosen label is written to timeText through setBookTime, and any exception there is
        // only logged.
        TimePicker.showOptionsPicker(BookOnlineActivity.this, timeList, new TimePickerBuilder.OnLabelSelectListener() {
            @Override
            public void onLabelSelect(String date, View view) {
                try {
                    setBookTime(date);
                } catch (Exception e) {
                    Logger.log("Exception", "BookOnlineActivity--HmDialog");
                }
            }
        }, new OnResultListener() {
            @Override
            public void onResult(Object obj) {
                timePickerShowing=false;
            }
        });
        // Set after showOptionsPicker returns, and cleared in the OnResultListener above.
        timePickerShowing=true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookonline;
    }

    /**
     * Runs from initViews after the views are found. It hides both clear icons, makes back finish
     * the screen, and wires the repair or maintenance switch.
     */
    public void initHeader() {
        TextView back = bookOnlineLayout.findViewById(R.id.tv_left);
        TextView title = bookOnlineLayout.findViewById(R.id.tv_title);
        title.setText(R.string.service_book_online);
        clearImage.setVisibility(View.GONE);
        phoneclear.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
        rgservicegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching type shows the fault box for repair or the package row for
                // maintenance. It also clears the shown date and time, which fires
                // InputTextWatcher and disables submit until they are picked again.
                switch (checkedId) {
                    case R.id.rbcar_repair:
                    	//维修
                        appointType = "2";
                        Logger.log("RadioButton", "维修");
                        faultLayout.setVisibility(View.VISIBLE);
                        maintainLayout.setVisibility(View.GONE);
                        dateText.setText("");
                        timeText.setText("");
                        break;
                    case R.id.rbcar_maintain:
                        //保养
                    	appointType = "1";
                        Logger.log("RadioButton", "保养");
                        faultLayout.setVisibility(View.GONE);
                        maintainLayout.setVisibility(View.VISIBLE);
                        dateText.setText("");
                        timeText.setText("");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the request from the dealer, the form fields, the session VIN and bookMessage, then
     * posts it with a loading dialog up.
     */
    public void submitBooking() {
        ReqBookService reqBookService = new ReqBookService();
        reqBookService.setDealerCode(dealer.getCode());
        reqBookService.setDealerName(dealer.getName());
        reqBookService.setDealerImage(dealer.getImage()+"https://www.baidu.com/");
        reqBookService.setDealerTel(dealer.getTel());
        reqBookService.setDealerLat(dealer.getLat());
        reqBookService.setDealerLon(dealer.getLon());
        reqBookService.setDealerAddress(dealer.getAddress());
        reqBookService.setAppointType(appointType);//默认为维修
        reqBookService.setAppointDate(selectedDate);
        // The picker gives hours and minutes, and ":00" adds seconds, so "09:15" is sent as
        // "09:15:00".
        reqBookService.setAppointTime(timeText.getText().toString() + ":00");
        reqBookService.setCustomerName(nameInput.getText().toString());
        reqBookService.setCustomerMobile(phoneInput.getText().toString());
        reqBookService.setPlateNumber(bookMessage.getPlateNum());//获取的车牌号
        reqBookService.setMileage("100");
        // The model code is the VIN's characters at index 6 and 7, so a VIN shorter than 8
        // characters throws StringIndexOutOfBoundsException here.
        reqBookService.setModelCode(SessionStore.getVin().substring(6, 8));
        // The model name is set inside the callback, which receives a name and a code; the code is
        // ignored.
        CarModelHelper.resolveCarModel(SessionStore.getVin(), (name, code) -> reqBookService.setModelName(name));//获取的车型号
        reqBookService.setVin(bookMessage.getVinNum());
        reqBookService.setFaultDesc(faultInput.getText().toString());
        reqBookService.setPackageCode(packageCode);//保养包code
        // The dialog is shown before subscribing, and both the success and the error consumer
        // close it first.
        showLoading();
        RetrofitClient.getInstance().createService(ServiceApi.class).bookService(reqBookService).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RespBookService>() {

            @Override
            public void accept(RespBookService respBookService) throws Exception {
                hideLoading();
                // On success the result screen gets the dealer, date and time, and this activity
                // finishes, so back does not return to the filled-in form.
                if (respBookService.isSuccess()) {
                    Intent submitIntent = new Intent(BookOnlineActivity.this, BookResultActivity.class);
                    submitIntent.putExtra("bookResult", "bookSuc");
                    submitIntent.putExtra("bookDealerName", dealer.getName());
                    submitIntent.putExtra("bookDealerPlace", dealer.getAddress());
                    submitIntent.putExtra("bookDealerDate", selectedDate);
                    submitIntent.putExtra("bookDealerTime", timeText.getText().toString());
                    submitIntent.putExtra("bookDealerTel", dealer.getTel());
                    startActivity(submitIntent);
                    finish();
                } else {
                    // When the result code is 10200 or the error code is 10204, a failure page
                    // opens with a matching description. Every other code goes to
                    // ResponseErrorHandler and the user stays on this screen.
                    if ("10200".equals(respBookService.getResultCode()) || "10204".equals(respBookService.getErrorCode())) {
                        Intent submitIntent = new Intent(BookOnlineActivity.this, BookResultActivity.class);
                        submitIntent.putExtra("bookResult", "bookFail");
                        if ("10200".equals(respBookService.getResultCode())) {
                            submitIntent.putExtra("bookResultDes", "没有空闲资源");
                        } else if ("10204".equals(respBookService.getErrorCode())) {
                            submitIntent.putExtra("bookResultDes", "请选择正确的时间");
                        }
                        submitIntent.putExtra("bookDealerName", dealer.getName());
                        submitIntent.putExtra("bookDealerPlace", dealer.getAddress());
                        submitIntent.putExtra("bookDealerDate", selectedDate);
                        submitIntent.putExtra("bookDealerTime", timeText.getText().toString());
                        submitIntent.putExtra("bookDealerTel", dealer.getTel());
                        // On these failures this activity is not finished, so leaving the result
                        // screen returns to the form with its inputs kept.
                        startActivity(submitIntent);
                    } else {
                        // Any other failure code only goes to the shared handler, and no result
                        // page opens.
                        ResponseErrorHandler.handleErrorCode(respBookService.getErrorCode());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideLoading();
                throwable.printStackTrace();
                NetworkErrorHandler.handleNetworkError(throwable);
            }
        });

    }

    /**
     * Fetches the maintenance packages once, from initViews. The returned names and codes fill the
     * parallel lists that the package sheet and onMessageEvent index together.
     */
    public void loadPackages() {
        RetrofitClient.getInstance().createService(ServiceApi.class).getBookingPackages().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RespBookPackage>() {
            @Override
            public void accept(RespBookPackage respBookPackage) throws Exception {
                // A success flag with null data is treated as a failure and goes to the error-code
                // handler.
                if (respBookPackage.isSuccess() && respBookPackage.getData() != null) {
                    packageNames.clear();
                    for (RespBookPackage.DataBean dataBean : respBookPackage.getData()) {
                        packageNames.add(dataBean.getPackageName());
                        packageCodes.add(dataBean.getPackageCode());
                    }
                } else {
                    ResponseErrorHandler.handleErrorCode(respBookPackage.getErrorCode());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                NetworkErrorHandler.handleNetworkError(throwable);
            }
        });
    }

    /**
     * 弹出日期选择框
     */
    protected void showDatePicker() {
        // The callback gets the chosen date as milliseconds. If applyDate throws, the exception is
        // only logged and the date shown may stay as it was.
        TimePicker.showDatePickerDate(BookOnlineActivity.this, true, (date, view) -> {
            try {
                applyDate(date);
            } catch (Exception e) {
                Logger.log("Exception", "BookOnlineActivity--DateDialog");
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. Each picker branch first hides the soft keyboard so the
     * dialog is not covered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_clear_phone:
                phoneInput.setText("");
                break;
            case R.id.layout_choice_entry:
                InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
                if (manager != null) {
                    manager.hideSoftInputFromWindow(entryLayout.getWindowToken(), 0);
                }

                // The sheet items are rebuilt on every tap from the current packageNames, so they
                // show whatever loadPackages has stored so far.
                List<TieBean> items = new ArrayList<>();
                for (String name : packageNames) {
                    items.add(new TieBean(name));
                }
                DialogUIUtils.showSheet(BookOnlineActivity.this, items, "取消", Gravity.BOTTOM, true, true, new DialogUIItemListener() {
                    @Override
                    public void onItemClick(CharSequence text, int position) {
                        serviceText.setText(text);
                        // Maps the tapped name back to its code by its position in packageNames.
                        // If two packages share a name, the first one's code is used.
                        packageCode = packageCodes.get(packageNames.indexOf(text));
                    }

                    @Override
                    public void onBottomBtnClick() {
                    }
                }).show();
                break;
            case R.id.service_items:
                startActivity(new Intent(BookOnlineActivity.this, ServiceItemActivity.class));
                break;
            case R.id.layout_choose_date:
                InputMethodManager manager6 = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
                if (manager6 != null) {
                    manager6.hideSoftInputFromWindow(dateLayout.getWindowToken(), 0);
                }
                showDatePicker();
                break;
            case R.id.layout_choose_time:
                InputMethodManager manager5 = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
                if (manager5 != null) {
                    manager5.hideSoftInputFromWindow(timeLayout.getWindowToken(), 0);
                }
                // Maintenance needs both a date and a package before the server is asked for
                // slots, and the date is checked first.
                if ("1".equals(appointType)) {
                    if (TextUtils.isEmpty(selectedDate)) {
                        ToastUtils.showToast("请先选择到店日期");
                    } else {
                        if (TextUtils.isEmpty(packageCode)) {
                            ToastUtils.showToast("请先选择保养规范");
                        } else {
                            startTime=System.currentTimeMillis();
                            Logger.log("弹出时间预约耗时", "点击"+startTime);
                            loadBookTimes(dealer.getCode(), selectedDate, packageCode);//选择时间
                        }
                    }
                } else if ("2".equals(appointType)) {
                    if (TextUtils.isEmpty(selectedDate)) {
                        ToastUtils.showToast("请先选择到店日期");
                    } else {
                        // Repair slots are built locally, so nothing is fetched for this type.
                        bookTimes.clear();
                        // Time.month is 0-based, which is why month + 1 is used below.
                        Time nowTimeToday = new Time();
                        nowTimeToday.setToNow();
                        int year = nowTimeToday.year;
                        int month = nowTimeToday.month;
                        int day = nowTimeToday.monthDay;
                        int hour = nowTimeToday.hour;
                        // Pads month and day to two digits so the string can equal selectedDate.
                        // Month 3 gives "03", and day 12 stays "12".
                        String monthStr = month + 1 < 10 ? ("0" + (month + 1)) : ((month + 1) + "");
                        String dayStr = day < 10 ? "0" + day : day + "";
                        Logger.log("年月日", year + "-" + (month + 1) + "-" + day);
                        // For today, only slots after the current hour are offered. Any other date
                        // gets the full day.
                        if (selectedDate.equals(year + "-" + monthStr + "-" + dayStr)) {
                            // Today is bookable only when the current hour is 7 to 19. At hour 14,
                            // i runs 15 to 19, giving 20 slots from "15:00" to "19:45". At hour 19
                            // the loop does not run and the list stays empty.
                            if (hour > 6 && hour < 20) {
                                //大于早上7点，小于晚上8点，可显示，以后每隔15分钟添加
                                for (int i = (hour + 1); i < 20; i++) {
                                    for (int m = 0; m < 4; m++) {
                                        // Hours below 10 get a leading zero, so 9 gives "09:00" to
                                        // "09:45".
                                        if (i < 10) {
                                            switch (m) {
                                                case 0:
                                                    bookTimes.add("0" + i + ":00");
                                                    break;
                                                case 1:
                                                    bookTimes.add("0" + i + ":15");
                                                    break;
                                                case 2:
                                                    bookTimes.add("0" + i + ":30");
                                                    break;
                                                case 3:
                                                    bookTimes.add("0" + i + ":45");
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            switch (m) {
                                                case 0:
                                                    bookTimes.add(i + ":00");
                                                    break;
                                                case 1:
                                                    bookTimes.add(i + ":15");
                                                    break;
                                                case 2:
                                                    bookTimes.add(i + ":30");
                                                    break;
                                                case 3:
                                                    bookTimes.add(i + ":45");
                                                    break;
                                                default:
                                                    break;
                                            }

                                        }
                                    }

                                }
                            } else {
                                // Before 7 or from 20 onward the list stays empty and only a toast
                                // is shown, but the picker below still opens.
                                ToastUtils.showToast("当前日期不可预约");
                            }
                        } else {
                            // A full day of 13 hours with 4 slots each gives 52 entries, from
                            // "07:00" to "19:45".
                            for (int i = 7; i < 20; i++) {
                                for (int m = 0; m < 4; m++) {
                                    if (i < 10) {
                                        switch (m) {
                                            case 0:
                                                bookTimes.add("0" + i + ":00");
                                                break;
                                            case 1:
                                                bookTimes.add("0" + i + ":15");
                                                break;
                                            case 2:
                                                bookTimes.add("0" + i + ":30");
                                                break;
                                            case 3:
                                                bookTimes.add("0" + i + ":45");
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        switch (m) {
                                            case 0:
                                                bookTimes.add(i + ":00");
                                                break;
                                            case 1:
                                                bookTimes.add(i + ":15");
                                                break;
                                            case 2:
                                                bookTimes.add(i + ":30");
                                                break;
                                            case 3:
                                                bookTimes.add(i + ":45");
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        // Opens the picker without checking timePickerShowing, even when the list
                        // is empty.
                        showTimePicker(bookTimes);//选择时间
                    }
                }
                break;
            // Checks run in a fixed order and stop at the first failure, which shows its own
            // toast. Network availability is checked only after every field passes.
            case R.id.layout_dobook:
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    ToastUtils.showToast("请先填写姓名");
                } else if (!p1.matcher(nameInput.getText().toString()).matches()) {
                    ToastUtils.showToast("您的姓名请输入1-20位英文和汉字");
                } else if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    ToastUtils.showToast("请先填写手机号");
                } else if (!p2.matcher(phoneInput.getText().toString()).matches()) {
                    ToastUtils.showToast(getString(R.string.phone_num_error));
                } else if ("2".equals(appointType) && TextUtils.isEmpty(faultInput.getText().toString())) {
                    ToastUtils.showToast("请填写故障描述");
                } else if ("1".equals(appointType) && TextUtils.isEmpty(packageCode)) {
                    ToastUtils.showToast("请先选择保养规范");
                } else if ( "2".equals(appointType) && TextUtils.isEmpty(selectedDate)) {
                    ToastUtils.showToast("请先选择维修日期");
                } else if ("1".equals(appointType) && TextUtils.isEmpty(selectedDate)) {
                    ToastUtils.showToast("请先选择保养日期");
                } else if ( "2".equals(appointType) && TextUtils.isEmpty(timeText.getText().toString())) {
                    ToastUtils.showToast("请先选择维修时间");
                } else if ("1".equals(appointType) && TextUtils.isEmpty(timeText.getText().toString())) {
                    ToastUtils.showToast("请先选择保养时间");
                } else {
                    // Tests for a connection before sending, so offline taps show a toast instead
                    // of starting a request.
                    if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
                        ToastUtils.showToast(getString(R.string.check_net));
                    } else {
                        submitBooking();
                    }
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Only calls super; no extra cleanup is done here.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent key) {
        // Back calls finish directly and still passes the event on to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, key);
    }

    /**
     * Delivered on the main thread, so it can write to the views directly. Only MessageEvent
     * values are acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        // The instanceof test is also false for null.
        if (event != null && event instanceof MessageEvent) {
            if ("maintain".equals(((MessageEvent) event).getType())) {
                serviceText.setText(((MessageEvent) event).getValue());
                // Maps the package name back to its code by position, in the same way as the
                // sheet's onItemClick.
                packageCode = packageCodes.get(packageNames.indexOf(((MessageEvent) event).getValue()));
            } else if ("bookTime".equals(((MessageEvent) event).getType())) {
                timeText.setText(((MessageEvent) event).getValue());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits delivery to the time the screen is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Only afterTextChanged does any work; it re-checks the whole form after any watched field
     * changes.
     */
    class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String name = nameInput.getText().toString();
            String phone = phoneInput.getText().toString();
            // Submit turns on when the name (trimmed), phone, date and time are non-empty and
            // either a package or a fault description is filled. Format and type-specific checks
            // only happen when submit is tapped.
            if (name.trim().length() > 0 && phone.length() > 0 && dateText.getText().toString().trim().length() > 0
                    && timeText.getText().toString().trim().length() > 0 && (serviceText.getText().toString().trim().length() > 0 || faultInput.getText().toString().trim().length() > 0)) {
                submitLayout.setClickable(true);
                submitLayout.setBackgroundResource(R.mipmap.common_btnbg);
            } else {
                submitLayout.setClickable(false);
                submitLayout.setBackgroundResource(R.mipmap.common_btnbgn);
            }
            // A clear icon shows only while its field has text and has focus. The visibility is
            // recalculated only when watched text changes, not when focus moves.
            if (name.length() > 0 && nameInput.isFocused()) {
                clearImage.setVisibility(View.VISIBLE);
            } else {
                clearImage.setVisibility(View.GONE);
            }
            if (phone.length() > 0 && phoneInput.isFocused()) {
                phoneclear.setVisibility(View.VISIBLE);
            } else {
                phoneclear.setVisibility(View.GONE);
            }
        }
    }

}
