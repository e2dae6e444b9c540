package com.torberel.sc.avacar.ui.mainservice;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.boundRow;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.mivanix.datlib.DongleStandIn;
import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.bean.Location;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.req.ReqBookService;
import com.torberel.sc.avacar.net.entity.resp.RespMyDealers;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Service tab of a bound user near the Pudong dealer, and the dealer and booking pages it opens. */
@RunWith(AppTestRunner.class)
public class ServiceTabTest {

    private static final String PUDONG = "上海浦东汽车服务中心";
    private BackendStandIn backend;
    private ActivityController<MainShowActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        AppFlows.register(backend, "13600008888", "secret1");
        // a PQ25 car, whose warning lights the tab shows (it hides them for MQB and MLB cars)
        AppFlows.bindDongle("13600008888", "12345678", "LSVAU2180N2183294");
    }

    @After
    public void tearDown() throws Exception {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        System.clearProperty(DongleStandIn.PARKED_PROPERTY);
        System.clearProperty(DongleStandIn.WARNINGS_PROPERTY);
        AppFlows.dongleGone();
        backend.stop();
    }

    @Test
    public void theWarningLightsOfTheStandingCarShowFiveOnTheTabAndAllInTheFullList() throws Exception {
        // six lights on in a car that stands with its engine running
        System.setProperty(DongleStandIn.PARKED_PROPERTY, "120");
        System.setProperty(DongleStandIn.WARNINGS_PROPERTY, "0x10002,0x10007,0x10005,0x1001E,0x10011,0x10003");
        AppFlows.dongleConnects();
        MainShowActivity main = serviceTab();
        // the lights count once the engine has run for 40 s; the tab looks every five seconds
        Thread.sleep(40000);
        ListView faults = main.findViewById(R.id.list_view);
        View more = main.findViewById(R.id.tv_moremsg);
        await(() -> faults.getAdapter().getCount() == 5 && more.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_no_exception).getVisibility());

        more.performClick();
        Intent opened = AppFlows.nextScreen(main);
        AbnormalActivity list = Robolectric.buildActivity(AbnormalActivity.class, opened).setup().get();
        assertEquals(6, ((ListView) list.findViewById(R.id.listview_abnormal)).getAdapter().getCount());

        // four lights go out: the tab lists the two still on, without the link to the full list
        System.setProperty(DongleStandIn.WARNINGS_PROPERTY, "0x10002,0x10007");
        await(() -> faults.getAdapter().getCount() == 2 && more.getVisibility() != View.VISIBLE);
    }

    @Test
    public void theTabShowsTheUsualDealerAndTheNearestRescueCentresForTheFix() throws Exception {
        bookTomorrow("10:00:00");
        MainShowActivity main = serviceTab();
        assertEquals("021-50001001", text(main, R.id.dealer_item_phone));
        // booked there, it is the dealer often visited; with GPS on no mask covers the tab
        assertEquals(View.VISIBLE, main.findViewById(R.id.dealer_item_times).getVisibility());
        assertEquals("常去", text(main, R.id.dealer_item_times));
        assertEquals(View.GONE, main.findViewById(R.id.layout_mask_help).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_mask_repair).getVisibility());
        // rescue centres, nearest first: Jiading, then Beijing, which has no number
        await(() -> "上海嘉定汽车服务中心".equals(text(main, R.id.dealer_help1_name)));
        assertEquals("021-69503003", text(main, R.id.dealer_help1_phone));
        assertEquals(main.getString(R.string.service_no_phone), text(main, R.id.dealer_help2_phone));
    }

    @Test
    public void aCallAsksForThePhonePermissionAndThenDialsTheDealer() throws Exception {
        MainShowActivity main = serviceTab();
        main.findViewById(R.id.dealer_item_phone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.dealer_item_phone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = AppFlows.nextScreen(main, Intent.ACTION_CALL);
        assertEquals("tel:021-50001001", call.getDataString());
    }

    @Test
    public void navigationOffersTheInstalledMapAppAndOpensItOnTheDealer() throws Exception {
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(MyApplication.instance.getPackageManager()).installPackage(amap);
        MainShowActivity main = serviceTab();
        main.findViewById(R.id.nav_tousualdealer).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.navi_gd) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.navi_gd).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.navi_bd).getVisibility());
        chooser.findViewById(R.id.navi_gd).performClick();
        Intent navigation = AppFlows.nextScreen(main, Intent.ACTION_VIEW);
        assertEquals("com.autonavi.minimap", navigation.getPackage());
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("amapuri://route/plan/?dlat=31.2036&dlon=121.5907"));
    }

    @Test
    public void aMaintenanceIsBookedForTomorrowsFirstFreeSlotOnceTheContactIsGiven() throws Exception {
        BookOnlineActivity2 booking = maintenanceTomorrowAtNine();
        String day = tomorrowsDate();
        // without a contact name nothing is sent
        booking.findViewById(R.id.layout_dobook).performClick();
        assertEquals("请先填写姓名", ShadowToast.getTextOfLatestToast());
        AppFlows.type(booking, R.id.book_user_name, "李雷");
        AppFlows.type(booking, R.id.book_user_phone, "13600008888");
        booking.findViewById(R.id.layout_dobook).performClick();
        Intent result = AppFlows.nextScreen(booking);
        assertEquals("bookSuc", result.getStringExtra("bookResult"));
        assertTrue(backend.log().stream().anyMatch(line -> line.matches("booking \\S+ of \\S+ at D001 " + day + " 09:00.*")));
    }

    @Test
    public void aSlotTakenBeforeTheBookingIsSentEndsOnTheFailurePage() throws Exception {
        BookOnlineActivity2 booking = maintenanceTomorrowAtNine();
        AppFlows.type(booking, R.id.book_user_name, "李雷");
        AppFlows.type(booking, R.id.book_user_phone, "13600008888");
        bookTomorrow("09:00:00");
        booking.findViewById(R.id.layout_dobook).performClick();
        Intent result = AppFlows.nextScreen(booking);
        assertEquals("bookFail", result.getStringExtra("bookResult"));
        BookResultActivity page = Robolectric.buildActivity(BookResultActivity.class, result).setup().get();
        assertEquals("没有空闲资源", text(page, R.id.tv_book_result_des));
        assertEquals("重试", text(page.findViewById(R.id.layout_book_finish), R.id.tv_retry));
    }

    /** From the service tab's dealer card to a maintenance booking for tomorrow's first slot, 09:00. */
    private BookOnlineActivity2 maintenanceTomorrowAtNine() throws Exception {
        MainShowActivity main = serviceTab();
        main.findViewById(R.id.dealer_item_book).performClick();
        BookOnlineFirstActivity first = Robolectric.buildActivity(BookOnlineFirstActivity.class, AppFlows.nextScreen(main)).setup().get();
        // the plate is typed on the plate keyboard that a tap on the field pops up
        KeyboardView keys = plateKeyboard(first);
        for (String key : new String[]{"沪", "A", "1", "2", "3", "4"}) press(keys, key);
        // 完成 on a short plate closes the keyboard and types nothing; a tap on the field brings it back
        press(keys, "完成");
        assertEquals("沪A1234", text(first, R.id.book_user_plate));
        assertEquals(View.GONE, keys.getVisibility());
        press(plateKeyboard(first), "5");
        assertEquals("沪A12345", text(first, R.id.book_user_plate));
        first.findViewById(R.id.layout_todo_book).performClick();
        BookOnlineActivity2 booking = Robolectric.buildActivity(BookOnlineActivity2.class, AppFlows.nextScreen(first)).setup().get();
        booking.findViewById(R.id.rbcar_maintain).performClick();
        // the packages come from the server and the first is chosen
        await(() -> "常规保养".equals(text(booking, R.id.choose_service_result)));
        booking.findViewById(R.id.layout_choose_date).performClick();
        turnWheelsTo(tomorrow());
        assertEquals(tomorrowsDate(), shown(booking, R.id.book_user_date));
        booking.findViewById(R.id.layout_choose_time).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("09:00", shown(booking, R.id.book_user_time));
        return booking;
    }

    /** The plate keyboard that a tap on the plate field pops up, once its window is attached. */
    private static KeyboardView plateKeyboard(BookOnlineFirstActivity first) throws InterruptedException {
        first.findViewById(R.id.book_user_plate).performClick();
        AppFlows.pause(200);
        return (KeyboardView) shadowOf(first.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A tap on the key with that label, as a finger gives it. */
    private static void press(KeyboardView keys, String label) {
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private static Calendar tomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return tomorrow;
    }

    /** Tomorrow as the booking page sends and shows it. */
    private static String tomorrowsDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow().getTime());
    }

    /** Books a maintenance at D001 tomorrow as the booking page sends it. */
    private static void bookTomorrow(String time) throws InterruptedException {
        ReqBookService request = new ReqBookService();
        request.setDealerCode("D001");
        request.setDealerName(PUDONG);
        request.setAppointType("1");
        request.setAppointDate(tomorrowsDate());
        request.setAppointTime(time);
        request.setCustomerName("李雷");
        request.setCustomerMobile("13600008888");
        request.setPackageCode("P01");
        AtomicBoolean booked = new AtomicBoolean();
        RetrofitClient.getInstance().createService(ServiceApi.class).bookService(request)
                .subscribe(response -> booked.set(response.isSuccess()), Throwable::printStackTrace);
        await(booked::get);
    }

    @Test
    public void theMonthsBookingsListTheBookingWhichCanBeCancelled() throws Exception {
        bookTomorrow("10:00:00");
        Calendar tomorrow = tomorrow();

        BookRecordActivity records = Robolectric.buildActivity(BookRecordActivity.class).setup().get();
        records.findViewById(R.id.tv_book_month).performClick();
        turnWheelsTo(tomorrow);
        RecyclerView list = records.findViewById(R.id.bookrecord_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        rowsTakeTheScreensWidth(list);
        View row = boundRow(list, 0);
        assertEquals(PUDONG, text(row, R.id.record_item_4s));
        assertEquals("已预约", text(row, R.id.record_item_state));
        row.findViewById(R.id.tv_cancel_book).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "已取消".equals(text(boundRow(list, 0), R.id.record_item_state)));
    }

    @Test
    public void theNearbyDealersAreListedNearestFirst() throws Exception {
        bookTomorrow("10:00:00");
        MainShowActivity main = serviceTab();
        main.findViewById(R.id.dealer_item_more).performClick();
        NearDealerActivity nearby = Robolectric.buildActivity(NearDealerActivity.class, AppFlows.nextScreen(main)).setup().get();
        nearby.activate(location -> { }); // as the map does when its location layer comes on
        RecyclerView list = nearby.findViewById(R.id.dealer_list);
        AppFlows.gpsFixes(31.2100, 121.5800, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals(PUDONG, text(boundRow(list, 0), R.id.dealer_item_name));
        assertEquals("上海徐汇汽车服务中心", text(boundRow(list, 1), R.id.dealer_item_name));
        assertEquals("上海嘉定汽车服务中心", text(boundRow(list, 2), R.id.dealer_item_name));
        assertEquals("北京朝阳汽车服务中心", text(boundRow(list, 3), R.id.dealer_item_name));
        // the nearest, booked there, is tagged as often visited
        View nearest = boundRow(list, 0);
        assertEquals("常去", text(nearest, R.id.dealer_item_times));
        assertEquals(View.VISIBLE, nearest.findViewById(R.id.dealer_item_times).getVisibility());
        rowsTakeTheScreensWidth(list);
    }

    @Test
    public void theDealerMarkedFavouriteIsKeptOnTheServerAndOpensAsMyDealer() throws Exception {
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        MainShowActivity main = mainScreen.get();
        // the Home card shows the nearest dealer once the phone has a fix
        AppFlows.gpsFixes(31.2100, 121.5800, () -> PUDONG.equals(text(main, R.id.home_dealer_name)));
        main.findViewById(R.id.layout_toMyDealer).performClick();
        Intent opened = AppFlows.nextScreen(main);
        assertEquals(MyDealerActivityDefaulu.class.getName(), opened.getComponent().getClassName());
        MyDealerActivityDefaulu nearest = Robolectric.buildActivity(MyDealerActivityDefaulu.class, opened).setup().get();
        nearest.activate(location -> { }); // as the map does when its location layer comes on; Robolectric's map draws nothing
        AppFlows.gpsFixes(31.2100, 121.5800, () -> PUDONG.equals(text(nearest, R.id.dealer_item_name)));
        nearest.findViewById(R.id.dealer_item_love).performClick();
        await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // all dealers list the favourite first, marked; the whole row is what a tap opens
        nearest.findViewById(R.id.tv_right).performClick();
        MyNearDealersActivity all = Robolectric.buildActivity(MyNearDealersActivity.class, AppFlows.nextScreen(nearest)).setup().get();
        RecyclerView dealers = all.findViewById(R.id.dealer_list);
        await(() -> dealers.getAdapter() != null && dealers.getAdapter().getItemCount() > 0);
        rowsTakeTheScreensWidth(dealers);
        View favourite = boundRow(dealers, 0);
        assertEquals(PUDONG, text(favourite, R.id.dealer_item_name));
        assertEquals(View.VISIBLE, favourite.findViewById(R.id.dealer_item_times).getVisibility());
        assertTrue(favourite.performClick());
        assertEquals(MyDealerActivity.class.getName(), AppFlows.nextScreen(all).getComponent().getClassName());

        // the Home card now opens the favourite, as the server returns it
        mainScreen.pause().stop().destroy();
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        MainShowActivity again = mainScreen.get();
        AppFlows.gpsFixes(31.2100, 121.5800, () -> PUDONG.equals(text(again, R.id.home_dealer_name)));
        again.findViewById(R.id.layout_toMyDealer).performClick();
        Intent mine = AppFlows.nextScreen(again);
        assertEquals(MyDealerActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("D001", ((RespMyDealers.DataBean) mine.getSerializableExtra("dealerObjectItem")).code);
    }

    @Test
    public void myDealerTakesAFixAfterComingBackAndItsCallAsksForThePhonePermission() throws Exception {
        Location.getInstance().setLocation(121.5800, 31.2100); // where the app's location tracker has the phone
        ActivityController<MyDealerActivityDefaulu> screen = Robolectric.buildActivity(MyDealerActivityDefaulu.class).setup();
        MyDealerActivityDefaulu mine = screen.get();
        // the map's location layer comes on and the location client's fix arrives, as on a phone
        mine.activate(location -> { });
        mine.onLocationChanged(fix(31.2100, 121.5800));
        await(() -> PUDONG.equals(text(mine, R.id.dealer_item_name)));
        // away and back: the layer comes on again and its first fix places the user anew
        screen.pause().resume();
        mine.activate(location -> { });
        mine.onLocationChanged(fix(31.2101, 121.5801));
        // the dealer's number is called once the phone permission, asked for first, is given
        mine.findViewById(R.id.dealer_item_phone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(mine).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.CALL_PHONE);
        mine.onRequestPermissionsResult(242, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:021-50001001", AppFlows.nextScreen(mine, Intent.ACTION_CALL).getDataString());
    }

    private static AMapLocation fix(double latitude, double longitude) {
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        return fix;
    }

    /** The list's rows, as laid out, are as wide as the screen. */
    private static void rowsTakeTheScreensWidth(RecyclerView list) throws InterruptedException {
        await(() -> list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).getWidth() == list.getRootView().getWidth());
    }

    /** Turns the open date picker's year, month and day wheels to that day, as a finger does, and confirms it. */
    private static void turnWheelsTo(Calendar day) {
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(picker, wheels);
        int[] values = {day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)};
        for (int i = 0; i < values.length; i++) {
            NumberPicker wheel = wheels.get(i);
            if (wheel.getVisibility() == View.VISIBLE) {
                shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, wheel.getValue(), values[i]);
            }
        }
        ArrayList<View> confirm = new ArrayList<>();
        picker.findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
    }

    private static void collectWheels(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectWheels(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    /** The main screen on its Service tab, once a GPS fix near the Pudong dealer has come in. */
    private MainShowActivity serviceTab() throws Exception {
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        MainShowActivity main = mainScreen.get();
        // before the dealer's answer the empty card carries no often-visited tag (read off the tab's
        // layout: a fix the location client still holds can bring the answer within setup)
        View emptyTab = LayoutInflater.from(main).inflate(R.layout.fragment_service, null);
        assertEquals(View.GONE, emptyTab.findViewById(R.id.dealer_item_times).getVisibility());
        ((RadioButton) main.findViewById(R.id.rdo_service)).setChecked(true);
        AppFlows.gpsFixes(31.2100, 121.5800, () -> PUDONG.equals(text(main, R.id.dealer_item_name)));
        return main;
    }

    /** The words a view shows on the laid-out screen: none while it has no width. */
    private static String shown(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = screen.findViewById(id);
        return view.isShown() && view.getWidth() > 0 ? view.getText().toString() : "";
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
