/*
 * Books a dealer service appointment, either maintenance (appointType "1") or repair ("2"), from
 * the user's name, phone, date, time, and either a maintenance package or a fault description. It
 * posts the booking and opens the result screen. Maintenance packages are first restored from a
 * Gson JSON cache and then refreshed from the server, and both paths fill the parallel
 * packageNames and packageCodes lists, which the grid adapter and the click handlers index by the
 * same position. Maintenance time slots come from the server for the chosen dealer, date and
 * package, while repair slots are generated locally in 15-minute steps. An InputWatcher on the
 * form fields toggles the submit layout, and onClick re-checks every field in a fixed order before
 * submitBooking runs. EventBus TextPair events can also set the package or time while the activity
 * is started.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.connectivity.helper.VehicleMaintenanceData;
import com.torberel.sc.avacar.holders.TextPair;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.li.windcloudlist.CacheStore;
import com.torberel.sc.avacar.util.CarModelHelper;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.StatusBarUtil;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.net.entity.BookMsgEntity;
import com.torberel.sc.avacar.net.entity.req.ReqBookService;
import com.torberel.sc.avacar.net.entity.resp.DealerDataBean;
import com.torberel.sc.avacar.net.entity.resp.RespBookPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen controller for online booking; this one instance is the click listener for the clear
 * icons, the date, time and entry rows, the service-item links and the submit layout, and onClick
 * dispatches on the view id.
 */
public class BookOnlineActivity2 extends BaseLocationActivity implements View.OnClickListener {

    /**
     * Filled asynchronously by loadCarModel's callback and stay null until it fires; submitBooking
     * sends modelName as is and, when modelCode is empty, falls back to characters taken from the
     * VIN.
     */
    public String modelName;
    public String modelCode;

    private LinearLayout bookMainLayout;
    // 预约功能布局
    private LinearLayout bookOnlineLayout;
    // 选择类型布局
    private LinearLayout choiceEntryLayout;
    // 选择时间布局
    private LinearLayout chooseTimeLayout;
    // 选择日期布局
    private LinearLayout chooseDateLayout;
    // 故障描述布局
    private LinearLayout faultLayout;
    // 选择保养规范
    private LinearLayout choiceMaintainLayout;
    // 提交预约布局
    private LinearLayout doBookLayout;
    // 选择保养或维修
    private RadioGroup serviceTypeGroup;
    // 填写手机号码清理图标
    private ImageView clearPhoneIcon;
    // 填写姓名清理图标
    private ImageView clearNameIcon;
    // 填写姓名
    private EditText nameInput;
    // 填写电话
    private EditText phoneInput;
    // 故障描述
    private EditText faultInput;
    // 选择预约日期
    private TextView dateText;
    // 用户选择的业务
    private TextView serviceResultText;
    // 用户选择时间
    private TextView timeText;

    // 用户选择的日期
    private String selectedDate;
    // 保养规范名称集合
    private List<String> packageNames = new ArrayList<>();
    // 保养规范code集合
    private List<String> packageCodes = new ArrayList<>();
    // 选中的保养规范code
    private String packageCode;
    // 可预约时间集合
    private List<String> timeList = new ArrayList<>();
    // 门店信息
    private DealerDataBean dealer;
    // 预约信息
    private BookMsgEntity bookMsg;

    // 保养规范布局
    private RelativeLayout upkeepLayout;
    // 保养规范列表
    private RecyclerView upkeepRecycler;
    // 适配器
    private ItemAdapter packageAdapter;

    private Pattern namePattern = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z]{1,20}$");
    /**
     * Accepts exactly 11 digits with a leading 1; "12345678901" matches, a 10-digit number or one
     * with a "+" prefix or spaces does not.
     */
    private Pattern phonePattern = Pattern.compile("^1[0-9]{10}$");
    private Pattern plateNumberPattern = Pattern.compile("^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领A-Z]{1}[A-Z]{1}[A-Z0-9]{4}[A-Z0-9挂学警港澳]{1}$");
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            dateText.setText(year + "-" + (month + 1) + "-" + day);
            timeText.setText("");
            // 月和日补零
            if (month + 1 < 10 && day < 10) {
                selectedDate = year + "-0" + (month + 1) + "-0" + day;
            } else if (month + 1 < 10) {
                selectedDate = year + "-0" + (month + 1) + "-" + day;
            } else if (day < 10) {
                selectedDate = year + "-" + (month + 1) + "-0" + day;
            } else {
                selectedDate = year + "-" + (month + 1) + "-" + day;
            }
            Logger.log("选择的日期", selectedDate);
        }
    };
    // 保养规范
    private RespBookPackage bookPackage;

    /**
     * Set when a maintenance time request starts and used only to log how many milliseconds pass
     * before the server's slots open the picker.
     */
    long timeClickMillis;
    private View lineView;
    private RelativeLayout upkeepMsgLayout;
    private TextView descText;
    private TextView moreText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookonline2;
    }

    /**
     * Registration here and unregistration in onStop keep EventBus delivery limited to the started
     * period, so selections posted while the activity is stopped are not received.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every posted object on the main thread and acts only on TextPair, whose second
     * value picks the target. For "maintain", the first value must be one of packageNames, because
     * its index is what selects the matching entry in packageCodes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        if (object != null && object instanceof TextPair) {
            if ("maintain".equals(((TextPair) object).getSecond())) {
                serviceResultText.setText(((TextPair) object).getFirst());
                packageCode = packageCodes.get(packageNames.indexOf(((TextPair) object).getFirst()));
            } else if ("bookTime".equals(((TextPair) object).getSecond())) {
                timeText.setText(((TextPair) object).getFirst());
            }
        }
    }

    /**
     * Views must be bound first, because the cache restore below calls notifyDataSetChanged on the
     * adapter that the no-argument initViews creates. Any exception while parsing, including a
     * missing or malformed cache entry, is only printed, and the lists then wait for
     * loadBookPackages. The dealer and booking extras are read before any network callback can
     * need them.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initViews(Bundle bundle) {
        StatusBarUtil.setStatusBar(this);
        initViews();
        // Same key that loadBookPackages writes after a successful fetch, so the grid can show the
        // last known packages before the network answers.
        String upkeep_cach = CacheStore.getCache("upkeep_cach");
        try {
            Gson gse = new Gson();
            bookPackage = gse.fromJson(upkeep_cach, RespBookPackage.class);
            // Both lists are cleared and refilled together so that each index in packageNames
            // keeps pointing at its own code in packageCodes.
            packageNames.clear();
            packageCodes.clear();
            for (RespBookPackage.DataBean item : bookPackage.getData()) {
                packageNames.add(item.getPackageName());
                packageCodes.add(item.getPackageCode());
            }

            packageAdapter.notifyDataSetChanged();
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        initInputListeners();

        // Both extras are dereferenced later without null checks: dealer by loadAvailableTimes and
        // submitBooking, bookMsg by submitBooking. The starting intent must therefore carry
        // "dealerObject" and "bookMsg".
        dealer = (DealerDataBean) getIntent().getSerializableExtra("dealerObject");
        bookMsg = (BookMsgEntity) getIntent().getSerializableExtra("bookMsg");
        // 开始获取预约保养规范列表
        loadBookPackages();
        // Runs in parallel with the package request; nothing waits for it, so a booking submitted
        // before it resolves uses the VIN fallback for the model code.
        loadCarModel();
    }

    /**
     * Resolves the car model for the session VIN through CarModelHelper and stores the name and
     * code that the callback delivers.
     */
    private void loadCarModel() {
        CarModelHelper.resolveCarModel(SessionStore.getVin(), new CarModelHelper.ModelCallback() {
            @Override
            public void onModelResolved(String name, String code) {
                modelName = name;
                modelCode = code;
            }
        });
    }

    // 输入框输入处理
    private void initInputListeners() {
        // 填写信息输入焦点事件监听
        InputWatcher inputWatcher = new InputWatcher();
        // One shared watcher is enough because afterTextChanged re-reads every field whichever
        // view changed, so attaching it to all six keeps the submit state current.
        nameInput.addTextChangedListener(inputWatcher);// 姓名
        phoneInput.addTextChangedListener(inputWatcher);// 手机
        dateText.addTextChangedListener(inputWatcher);// 日期
        timeText.addTextChangedListener(inputWatcher);// 时间
        serviceResultText.addTextChangedListener(inputWatcher);// 选择的业务
        faultInput.addTextChangedListener(inputWatcher);// 故障描述
        clearPhoneIcon.setOnClickListener(this);
        clearNameIcon.setOnClickListener(this);
        moreText.setOnClickListener(this);

        // On focus, the clear icon shows only for non-empty trimmed text, while the watcher checks
        // the untrimmed length, so a name of only spaces hides the icon on focus but shows it
        // after typing.
        nameInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (nameInput.getText().toString().trim().length() > 0) {
                    clearNameIcon.setVisibility(View.VISIBLE);
                } else {
                    clearNameIcon.setVisibility(View.GONE);
                }
            } else {
                clearNameIcon.setVisibility(View.GONE);
            }
        });

        phoneInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (phoneInput.getText().toString().trim().length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
            } else {
                clearPhoneIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化view
     */
    public void initViews() {
        // Called from initViews(Bundle) before any listener is attached, so every field it assigns
        // is non-null by the time the watchers and click handlers run.
        lineView = findViewById(R.id.line);
        upkeepMsgLayout = (RelativeLayout) findViewById(R.id.rl_upkeepmsg);
        descText = (TextView) findViewById(R.id.desc);
        moreText = (TextView) findViewById(R.id.more);

        bookMainLayout = (LinearLayout) findViewById(R.id.layout_bookmain);
        bookOnlineLayout = (LinearLayout) findViewById(R.id.layout_bookonline);

        doBookLayout = (LinearLayout) findViewById(R.id.layout_dobook);
        // Submit starts unclickable; only InputWatcher turns it on, once the required texts are
        // filled.
        doBookLayout.setOnClickListener(this);
        doBookLayout.setClickable(false);

        upkeepRecycler = (RecyclerView) findViewById(R.id.rv_upkeep);
        upkeepLayout = (RelativeLayout) findViewById(R.id.rl_upkeep);

        // The package grid and its description start hidden because appointType defaults to "2"
        // (repair); the maintenance radio button shows them again.
        upkeepLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        upkeepMsgLayout.setVisibility(View.GONE);

        choiceEntryLayout = (LinearLayout) findViewById(R.id.layout_choice_entry);
        choiceEntryLayout.setOnClickListener(this);
        chooseTimeLayout = (LinearLayout) findViewById(R.id.layout_choose_time);
        chooseTimeLayout.setOnClickListener(this);
        // 描述故障布局
        faultLayout = (LinearLayout) findViewById(R.id.layout_des_fault);
        choiceMaintainLayout = (LinearLayout) findViewById(R.id.layout_choice_maintain);

        TextView tv_service_items = (TextView) findViewById(R.id.service_items);
        tv_service_items.setOnClickListener(this);
        serviceTypeGroup = (RadioGroup) findViewById(R.id.rgservice_book);
        serviceResultText = (TextView) findViewById(R.id.choose_service_result);
        timeText = (TextView) findViewById(R.id.book_user_time);
        dateText = (TextView) findViewById(R.id.book_user_date);
        nameInput = (EditText) findViewById(R.id.book_user_name);
        phoneInput = (EditText) findViewById(R.id.book_user_phone);
        faultInput = (EditText) findViewById(R.id.book_user_desfault);

        // The session phone is set before initInputListeners attaches the watcher, so this prefill
        // does not run afterTextChanged.
        if (!TextUtils.isEmpty(SessionStore.getPhone())) {
            phoneInput.setText(SessionStore.getPhone());
        }

        chooseDateLayout = (LinearLayout) findViewById(R.id.layout_choose_date);
        chooseDateLayout.setOnClickListener(this);
        clearNameIcon = (ImageView) findViewById(R.id.book_name_right);
        clearPhoneIcon = (ImageView) findViewById(R.id.book_clear_phone);

        // 通用头布局
        TextView tv_commonback = (TextView) bookOnlineLayout.findViewById(R.id.tv_left);// 返回按钮
        TextView tv_book_record = (TextView) bookOnlineLayout.findViewById(R.id.tv_right);// 右上角“预约记录”
        TextView tv_commontitle = (TextView) bookOnlineLayout.findViewById(R.id.tv_title);
        tv_commontitle.setText(R.string.service_book_online);

        clearNameIcon.setVisibility(View.GONE);
        clearPhoneIcon.setVisibility(View.GONE);
        tv_commonback.setVisibility(View.VISIBLE);
        tv_book_record.setVisibility(View.VISIBLE);
        tv_commonback.setOnClickListener((v) -> finish());
        tv_book_record.setOnClickListener((v) -> startActivity(new Intent(BookOnlineActivity2.this, BookRecordActivity.class)));

        // Two columns of package buttons; the adapter holds the packageNames list object itself,
        // so refilling that list and notifying the adapter is enough to redraw the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        upkeepRecycler.setLayoutManager(gridLayoutManager);
        // Initial selection 0 makes bindItem simulate a click on the first package when it is
        // bound, so a package is chosen by default.
        packageAdapter = new ItemAdapter(packageNames, 0);
        // Position indexes packageCodes, packageNames and bookPackage's data alike, which holds
        // only because each load fills all three from the same response in the same order. The
        // visible date and time are cleared so they must be chosen again for the new package;
        // selectedDate itself is not reset here.
        packageAdapter.setItemClickListener((v, pos) -> {
            packageCode = packageCodes.get(pos);
            serviceResultText.setText(packageNames.get(pos));
            descText.setText((bookPackage.getData().get(pos)).getPackageTitle());
            // 重置预约日期
            dateText.setText("");
            // 重置预约时间
            timeText.setText("");
        });
        upkeepRecycler.setAdapter(packageAdapter);

        // Switching type shows either the fault section or the package section and clears the
        // shown date and time, because repair and maintenance slots come from different sources.
        serviceTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbcar_repair:
                    appointType = "2";
                    Logger.log("RadioButton", "维修");
                    faultLayout.setVisibility(View.VISIBLE);
                    upkeepLayout.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    upkeepMsgLayout.setVisibility(View.GONE);
                    // 重置预约日期
                    dateText.setText("");
                    // 重置预约时间
                    timeText.setText("");
                    break;
                case R.id.rbcar_maintain:
                    appointType = "1";
                    Logger.log("RadioButton", "保养");
                    faultLayout.setVisibility(View.GONE);
                    upkeepLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    upkeepMsgLayout.setVisibility(View.VISIBLE);
                    // 重置预约日期
                    dateText.setText("");
                    // 重置预约时间
                    timeText.setText("");
                    break;
            }
        });
    }

    // 预约类型：1保养，2维修
    private String appointType = "2";

    /**
     * RecyclerView 条目点击监听器
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Each row that opens a picker hides the soft keyboard first so it does not cover the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_name_right:
                nameInput.setText("");
                break;
            case R.id.book_clear_phone:
                phoneInput.setText("");
                break;
            case R.id.layout_choice_entry:
                InputMethodManager imm1 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm1 != null) {
                    imm1.hideSoftInputFromWindow(choiceEntryLayout.getWindowToken(), 0); //强制隐藏键盘
                }
                break;
            case R.id.service_items:
                Intent serviceItem = new Intent(BookOnlineActivity2.this, ServiceItemActivity.class);
                startActivity(serviceItem);
                break;
            case R.id.layout_choose_date:
                InputMethodManager imm6 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm6 != null) {
                    imm6.hideSoftInputFromWindow(chooseDateLayout.getWindowToken(), 0); //强制隐藏键盘
                }
                showDatePicker();
                break;
            case R.id.layout_choose_time:
                InputMethodManager imm5 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm5 != null) {
                    imm5.hideSoftInputFromWindow(chooseTimeLayout.getWindowToken(), 0); //强制隐藏键盘
                }
                // Maintenance slots depend on dealer, date and package, so all must be known
                // before the server is asked; the first missing one produces a toast and no
                // request.
                if ("1".equals(appointType)) {
                    if (TextUtils.isEmpty(selectedDate)) {
                        ToastUtils.showToast("请先选择到店日期");
                    } else if (TextUtils.isEmpty(packageCode)) {
                        ToastUtils.showToast("请先选择保养规范");
                    } else {
                        timeClickMillis = System.currentTimeMillis();
                        Logger.log("弹出时间预约耗时", "点击" + timeClickMillis);
                        loadAvailableTimes(dealer.getCode(), selectedDate, packageCode);
                    }
                } else if ("2".equals(appointType)) {
                    if (TextUtils.isEmpty(selectedDate)) {
                        ToastUtils.showToast("请先选择到店日期");
                    } else {
                        // Repair slots are built locally: the list is cleared, then filled with
                        // "HH:mm" strings four per hour at :00, :15, :30 and :45.
                        timeList.clear();
                        // 当前时间
                        Time now_time = new Time();
                        now_time.setToNow();
                        int year = now_time.year;
                        int month = now_time.month;
                        int day = now_time.monthDay;
                        int hour = now_time.hour;
                        String month_str = "";
                        if (month + 1 < 10) {
                            month_str = "0" + (month + 1);
                        } else {
                            month_str = "" + (month + 1);
                        }
                        String day_str = "";
                        if (day < 10) {
                            day_str = "0" + day;
                        } else {
                            day_str = "" + day;
                        }
                        Logger.log("年月日", year + "-" + (month + 1) + "-" + day);
                        // 当天只能预约当前小时之后的时段，其他日期为7点到20点，每15分钟一个时段
                        if (selectedDate.equals(year + "-" + month_str + "-" + day_str)) {
                            if (6 < hour && hour < 20) {
                                for (int i_1 = hour + 1; i_1 < 20; i_1++) {
                                    for (int j = 0; j < 4; j++) {
                                        if (i_1 < 10) {
                                            switch (j) {
                                                case 0:
                                                    timeList.add("0" + i_1 + ":" + "00");
                                                    break;
                                                case 1:
                                                    timeList.add("0" + i_1 + ":" + "15");
                                                    break;
                                                case 2:
                                                    timeList.add("0" + i_1 + ":" + "30");
                                                    break;
                                                case 3:
                                                    timeList.add("0" + i_1 + ":" + "45");
                                                    break;
                                            }
                                        } else {
                                            switch (j) {
                                                case 0:
                                                    timeList.add(i_1 + ":" + "00");
                                                    break;
                                                case 1:
                                                    timeList.add(i_1 + ":" + "15");
                                                    break;
                                                case 2:
                                                    timeList.add(i_1 + ":" + "30");
                                                    break;
                                                case 3:
                                                    timeList.add(i_1 + ":" + "45");
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                ToastUtils.showToast("当前日期不可预约");
                            }
                        } else {
                            // Any date other than today gets the full day, hours 7 through 19: 13
                            // times 4 = 52 slots, from "07:00" to "19:45"; hours below 10 get a
                            // leading zero.
                            for (int i = 7; i < 20; i++) {
                                for (int j = 0; j < 4; j++) {
                                    if (i < 10) {
                                        switch (j) {
                                            case 0:
                                                timeList.add("0" + i + ":" + "00");
                                                break;
                                            case 1:
                                                timeList.add("0" + i + ":" + "15");
                                                break;
                                            case 2:
                                                timeList.add("0" + i + ":" + "30");
                                                break;
                                            case 3:
                                                timeList.add("0" + i + ":" + "45");
                                                break;
                                        }
                                    } else {
                                        switch (j) {
                                            case 0:
                                                timeList.add(i + ":" + "00");
                                                break;
                                            case 1:
                                                timeList.add(i + ":" + "15");
                                                break;
                                            case 2:
                                                timeList.add(i + ":" + "30");
                                                break;
                                            case 3:
                                                timeList.add(i + ":" + "45");
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        showTimePicker(timeList);
                    }
                }
                break;
            case R.id.layout_dobook:
                // Checks run in this order and the first failure shows a single toast and stops:
                // name, name pattern, phone, phone pattern, fault text (repair), package
                // (maintenance), date, time, network. Only when all pass is the booking sent.
                com.torberel.sc.avacar.ui.log.Logger.info("故障描述：" + faultInput.getText().toString());
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    ToastUtils.showToast("请先填写姓名");
                } else if (!namePattern.matcher(nameInput.getText().toString()).matches()) {
                    ToastUtils.showToast("您的姓名请输入1-20位英文和汉字");
                } else if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    ToastUtils.showToast("请先填写手机号");
                } else if (!phonePattern.matcher(phoneInput.getText().toString()).matches()) {
                    ToastUtils.showToast(getString(R.string.phone_num_error));
                } else if ("2".equals(appointType) && TextUtils.isEmpty(faultInput.getText().toString())) {
                    ToastUtils.showToast("请填写故障描述");
                } else if ("1".equals(appointType) && TextUtils.isEmpty(packageCode)) {
                    ToastUtils.showToast("请先选择保养规范");
                } else if ("2".equals(appointType) && TextUtils.isEmpty(selectedDate)) {
                    ToastUtils.showToast("请先选择维修日期");
                } else if ("1".equals(appointType) && TextUtils.isEmpty(selectedDate)) {
                    ToastUtils.showToast("请先选择保养日期");
                } else if ("2".equals(appointType) && TextUtils.isEmpty(timeText.getText().toString())) {
                    ToastUtils.showToast("请先选择维修时间");
                } else if ("1".equals(appointType) && TextUtils.isEmpty(timeText.getText().toString())) {
                    ToastUtils.showToast("请先选择保养时间");
                } else if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
                    // 检测网络
                    ToastUtils.showToast(getString(R.string.check_net));
                } else {
                    submitBooking();
                }
                break;
            case R.id.more:
                Intent service_Item = new Intent(BookOnlineActivity2.this, ServiceItemActivity.class);
                startActivity(service_Item);
                break;
        }
    }

    /**
     * 发送预约
     */
    public void submitBooking() {
        ReqBookService bookEntity = new ReqBookService();
        bookEntity.setDealerCode(dealer.getCode());
        bookEntity.setDealerName(dealer.getName());
        bookEntity.setDealerImage(dealer.getImage()+"https://www.baidu.com/");
        bookEntity.setDealerTel(dealer.getTel());
        bookEntity.setDealerLat(dealer.getLat());
        bookEntity.setDealerLon(dealer.getLon());
        bookEntity.setDealerAddress(dealer.getAddress());
        bookEntity.setAppointType(appointType);
        bookEntity.setAppointDate(selectedDate);
        // Picker slots are "HH:mm", so ":00" is appended to send seconds; "09:15" becomes
        // "09:15:00".
        bookEntity.setAppointTime(timeText.getText().toString() + ":00");
        bookEntity.setCustomerName(nameInput.getText().toString());
        bookEntity.setCustomerMobile(phoneInput.getText().toString());
        bookEntity.setPlateNumber(bookMsg.getPlateNum());
        // The odometer reading is truncated to an int and any value of 0 or below is sent as 1, so
        // a reading of 0.0 gives mileage "1".
        int Odometer = (int) VehicleMaintenanceData.getOdometer();
        if (Odometer <= 0) {
            Odometer = 1;
        }
        bookEntity.setMileage(String.valueOf(Odometer));

        String VIN = SessionStore.getVin();
        // The resolved model code wins. Otherwise the VIN must be longer than 8 characters, and
        // the characters at indexes 6 and 7 are sent; for a 17-character VIN that is 2 characters.
        // With neither available, no model code is set.
        if (!TextUtils.isEmpty(modelCode)) {
            bookEntity.setModelCode(modelCode);
        } else if (!TextUtils.isEmpty(VIN) && VIN.length() > 8) {
            bookEntity.setModelCode(SessionStore.getVin().substring(6, 8));
        }
        // 车型名
        bookEntity.setModelName(modelName);
        bookEntity.setVin(bookMsg.getVinNum());
        bookEntity.setFaultDesc(faultInput.getText().toString());
        bookEntity.setPackageCode(packageCode);

        showLoading2();
        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .bookService(bookEntity)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissLoading();
                    // On success, the result screen gets "bookSuc" plus the dealer name, address,
                    // phone, and the date and time as submitted.
                    if (response.isSuccess()) {
                        Intent bookResult_intent = new Intent(BookOnlineActivity2.this, BookResultActivity.class);
                        bookResult_intent.putExtra("bookResult", "bookSuc");
                        bookResult_intent.putExtra("bookDealerName", dealer.getName());
                        bookResult_intent.putExtra("bookDealerPlace", dealer.getAddress());
                        bookResult_intent.putExtra("bookDealerDate", selectedDate);
                        bookResult_intent.putExtra("bookDealerTime", timeText.getText().toString());
                        bookResult_intent.putExtra("bookDealerTel", dealer.getTel());
                        startActivity(bookResult_intent);
                    } else if("10200"
                            .equals(response.getErrorCode()) || "10204"
                            .equals(response.getErrorCode()) || "10206"
                            .equals(response.getErrorCode()) || TextUtils
                            .isEmpty(response.getErrorCode())){
                        Intent bookResult_intent = new Intent(BookOnlineActivity2.this, BookResultActivity.class);
                        bookResult_intent.putExtra("bookResult", "bookFail");
                        if ("10200".equals(response.getErrorCode())) {
                            bookResult_intent.putExtra("bookResultDes", "没有空闲资源");

                        } else if ("10204".equals(response.getErrorCode())) {
                            bookResult_intent.putExtra("bookResultDes", "请选择正确的时间");
                        } else if ("10206".equals(response.getErrorCode())) {
                            bookResult_intent.putExtra("bookResultDes", "");
                        } else {
                            bookResult_intent.putExtra("bookResultDes", "");
                        }
                        bookResult_intent.putExtra("bookDealerName", dealer.getName());
                        bookResult_intent.putExtra("bookDealerPlace", dealer.getAddress());
                        bookResult_intent.putExtra("bookDealerDate", selectedDate);
                        bookResult_intent.putExtra("bookDealerTime", timeText.getText().toString());
                        bookResult_intent.putExtra("bookDealerTel", dealer.getTel());
                        startActivity(bookResult_intent);
                    }
                    else {
                        ResponseErrorHandler.handleErrorCode(response.getErrorCode());
                    }
                }, throwable -> {

                    dismissLoading();
                    throwable.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(throwable);
                });
    }

    /**
     * 获取可用保养时间
     */
    public void loadAvailableTimes(String shopId, String date, String packageCode) {
        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .getBookingResources(shopId, date, packageCode)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        timeList.clear();
                        if (response.getData() != null && response.getData().size() > 0) {
                            timeList = response.getData();
                            // The flag stops a second picker from opening when an earlier
                            // request's answer arrives while one is already showing, for example
                            // after tapping the time row twice.
                            if (!timePickerShowing) {
                                Logger.log("弹出时间预约耗时", "请求成功" + (System.currentTimeMillis() - timeClickMillis));
                                showTimePicker(timeList);
                            }
                        } else if (response.getData() == null || response.getData().size() == 0) {
                            ToastUtils.showToast("当前时间不可预约");
                        }
                    } else {
                        ResponseErrorHandler.handleErrorCode(response.getErrorCode());
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(throwable);
                });
    }

    // 实现RecyclerView的Adapter, 需要继承RecyclerView.Adapter
    // 实现ViewHolder, 但是需要注意的是, 实现的子类ViewHolder必须继承RecyclerView.ViewHolder类
    class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        // 定义数据
        private List<String> items;
        // 内部类声明的监听器接口对象
        private OnItemClickListener listener;

        /**
         * Each bind stores its TextView at its adapter position, so the styling loop can treat
         * index i as adapter position i.
         */
        private List<TextView> itemViews = new ArrayList<>();

        // 用于记录用户选择的位置
        private int selectedPosition;

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        // Adapter构造函数
        ItemAdapter(List<String> items, int selected) {
            this.items = items;
            this.selectedPosition = selected;
        }

        // 声明一个设置监听器的方法
        void setItemClickListener(OnItemClickListener listener) {
            // 将外界对象传进来的listener对象赋值给内部类声明的listener对象
            this.listener = listener;
        }

        // 返回自定义的ViewHolder
        // LayoutInflater视图加载器，用于把xml描述的视图通过LayoutInflater变成相应的view
        public ItemViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
            // 实现思路: 通过LayoutInflater.from(parent.getContext())获取一个LayoutInflater, 然后调用inflate方法加载视图, 最后返回一个对应的自定义ViewHolder对象
            return new ItemViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.avacar_upkeep_item, parent, false), (view, position) -> {
                // 记录选中位置并刷新所有条目的选中样式
                selectedPosition = position;
                if (listener != null) {
                    listener.onItemClick(view, position);
                }

                for (int i = 0; i < itemViews.size(); i++) {
                    if (itemViews.get(i) != null) {
                        if (i == selectedPosition) {
                            itemViews.get(i).setBackgroundResource(R.drawable.avacar_bt_bg_hollow_able);
                            itemViews.get(i).setTextColor(parent.getResources().getColor(R.color.colorFootBlue));
                        } else {
                            itemViews.get(i).setBackgroundResource(R.drawable.avacar_bt_bg_hollow_enable);
                            itemViews.get(i).setTextColor(parent.getResources().getColor(R.color.firstDescColor));
                        }
                    }
                }
            });
        }

        /**
         * Besides setting the text, keeps itemViews aligned with adapter positions so the styling
         * loop can index it by position.
         */
        public void bindItem(ItemViewHolder holder, int position) {
            holder.itemText.setText(items.get(position));
            // A recycled holder's TextView may still be stored at its previous position; that slot
            // is nulled so the loop does not style the view for a position it no longer shows.
            int oldIndex = itemViews.indexOf(holder.itemText);
            if (oldIndex >= 0) {
                itemViews.set(oldIndex, null);
            }
            // Pads with nulls so set(position) is valid: binding position 3 into a list of size 1
            // adds three nulls (size 2, 3, 4), then stores the view at index 3.
            while (itemViews.size() <= position) {
                itemViews.add(null);
            }
            itemViews.set(position, holder.itemText);
            // Clicking the TextView's parent runs the holder's click listener when that parent is
            // the item root, so the default selection applies the package code, description and
            // styling. Each rebinding of the selected position repeats this and clears the shown
            // date and time again.
            if (position == selectedPosition) {
                // 触发父布局点击，使默认选中项生效
                ViewParent parent = holder.itemText.getParent();
                if (parent instanceof RelativeLayout) {
                    ((RelativeLayout) parent).performClick();
                } else if (parent instanceof LinearLayout) {
                    ((LinearLayout) parent).performClick();
                } else if (parent instanceof FrameLayout) {
                    ((FrameLayout) parent).performClick();
                }
            }
        }

        // 重写getItemCount方法, 返回数据个数
        @Override
        public int getItemCount() {
            // Reads the size of the shared packageNames list, so after it is refilled the count
            // changes together with notifyDataSetChanged.
            return items.size();
        }

    }

    // 内部类-定义一个自定义Holder, 继承RecyclerView的ViewHolder
    class ItemViewHolder extends RecyclerView.ViewHolder {
        // 定义布局文件中的TextView
        private TextView itemText;

        // 自定义ViewHolder构造函数, 接受一个View类型的参数, 然后调用父类的构造方法, 通过view的findViewById方法获得控件对象
        ItemViewHolder(View view, OnItemClickListener listener) {
            super(view);
            itemText = (TextView) view.findViewById(R.id.cb_item);
            view.setOnClickListener(view1 -> {
                if (listener != null) {
                    listener.onItemClick(view1, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Recomputes the submit state and the clear-icon visibility after any change in the watched
     * fields.
     */
    class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String s_book_user_name = nameInput.getText().toString();
            String s_book_user_phone = phoneInput.getText().toString();
            // Submit is enabled when the trimmed name, the untrimmed phone, the date and the time
            // are non-empty, and either the package text or the fault text is filled, regardless
            // of appointType. The type-specific and pattern checks happen only in onClick.
            if (s_book_user_name.trim().length() > 0
                    && s_book_user_phone.length() > 0
                    && dateText.getText().toString().trim().length() > 0
                    && timeText.getText().toString().trim().length() > 0
                    && (serviceResultText.getText().toString().trim().length() > 0 ||
                    faultInput.getText().toString().trim().length() > 0)) {
                doBookLayout.setClickable(true);
                doBookLayout.setBackgroundResource(R.mipmap.common_btnbg);
            } else {
                doBookLayout.setClickable(false);
                doBookLayout.setBackgroundResource(R.mipmap.common_btnbgn);
            }

            // Clear icons follow both content and focus, so typing into one field never shows the
            // other field's icon.
            if (s_book_user_name.length() > 0 && nameInput.isFocused()) {
                clearNameIcon.setVisibility(View.VISIBLE);
            } else {
                clearNameIcon.setVisibility(View.GONE);
            }
            if (s_book_user_phone.length() > 0 && phoneInput.isFocused()) {
                clearPhoneIcon.setVisibility(View.VISIBLE);
            } else {
                clearPhoneIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity, and the event is still passed on to the superclass
            // handler.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches the maintenance packages on the IO scheduler and handles them on the main thread. A
     * successful response with data replaces bookPackage, refills both lists in order, refreshes
     * the grid, and stores the response as JSON under the key read at startup. Otherwise the error
     * goes to ResponseErrorHandler and the cached lists stay in place.
     */
    public void loadBookPackages() {
        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .getBookingPackages()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccess() && response.getData() != null) {
                        bookPackage = response;
                        packageNames.clear();
                        packageCodes.clear();
                        for (RespBookPackage.DataBean item : response.getData()) {
                            packageNames.add(item.getPackageName());
                            packageCodes.add(item.getPackageCode());
                        }
                        packageAdapter.notifyDataSetChanged();
                        Gson gson = new Gson();
                        CacheStore.putCache("upkeep_cach", gson.toJson(response));
                    } else {
                        ResponseErrorHandler.handleErrorCode(response.getErrorCode());
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(throwable);
                });
    }

    /**
     * 弹出日期dialog
     */
    protected void showDatePicker() {
        // Opens the date picker from the picker library, which reports the chosen instant in
        // milliseconds; any exception while applying it is only logged, so the earlier date stays
        // selected.
        com.example.timepikerlibrary.TimePicker.showDatePickerDate(this, true, (millseconds, v) -> {
            try {
                updateDate(millseconds);
            } catch (Exception e) {
                Logger.log("Exception", "BookOnlineActivity--DateDialog");
            }
        });
    }

    /**
     * selectedDate comes from DateFormatUtil and is split on "-". The three parts are shown joined
     * again, and fewer than three parts throws into showDatePicker's catch. The time is cleared
     * because slots depend on the date.
     */
    private void updateDate(long millseconds) {
        selectedDate = DateFormatUtil.formatDateSafe(millseconds);
        String[] dateArray = selectedDate.split("-");
        dateText.setText(dateArray[0] + "-" + dateArray[1] + "-" + dateArray[2]);
        timeText.setText("");
    }

    // 时间选择框是否正在显示
    boolean timePickerShowing;

    /**
     * 弹出时间dialog
     */
    protected void showTimePicker(List<String> list) {
        // The first callback gets the chosen slot string and the second runs on dismiss;
        // exceptions while applying the choice are logged and leave the earlier time in place.
        com.example.timepikerlibrary.TimePicker.showOptionsPicker(this, list, (time, v) -> {
            try {
                setTime(time);
            } catch (Exception e) {
                Logger.log("Exception", "BookOnlineActivity--HmDialog");
            }
        }, (v) -> {
            timePickerShowing = false;
        });
        timePickerShowing = true;
    }

    /**
     * Writing the time into timeText triggers InputWatcher, which can enable the submit layout.
     */
    private void setTime(String time) {
        timeText.setText(time);
    }

}
