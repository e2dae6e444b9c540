package com.torberel.sc.avacar.ui.mainhome;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.table.greendao.listener.QueryLatLngMsgListener;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.wxapi.ShareUtils;
import com.torberel.sc.avacar.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The month's trips next to the map, opened from the Home tab's last-trip card. */
@RunWith(AppTestRunner.class)
public class TripsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test has its own server; the tests read
     * its log to see which deletions and medal calls reached it.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // The dongle is bound to the same phone number that was just registered.
        backend = startBackend();
        AppFlows.register(backend, "13600003333", "secret1");
        AppFlows.bindDongle("13600003333", "12345678", "LSVAB2BM0KN123456");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theListShowsTheMonthsTripsFromTheServerAndStoragePageByPage() throws Exception {
        // 21 trips of this month went up, two minutes apart; the newest, just ended, is stored only
        long now = System.currentTimeMillis();
        // Trip i starts 40 + 2i minutes ago and runs 10 + i km, so trip-0 is the newest uploaded
        // trip at 10 km and trip-20 is the oldest at 30 km.
        String[] uploaded = new String[21];
        for (int i = 0; i < uploaded.length; i++) {
            uploaded[i] = "trip-" + i;
            AppFlows.storeTrip(uploaded[i], now - 40 * 60 * 1000 - i * 2 * 60 * 1000, 10 + i, 6);
        }
        AppFlows.uploadTrips(backend, uploaded);
        // This trip started 31 minutes ago and its duration is set to 30, so it ended about a
        // minute ago; it is newer than every uploaded trip and is never uploaded.
        AppFlows.storeTrip("ending", now - 31 * 60 * 1000, 3.2, 6);
        TripData ending = MyDBUtil.getInstance().queryFirstTripDataByTripId("ending");
        ending.setTripDuration(30);
        MyDBUtil.getInstance().insertOrReplace(ending);

        // from the Home tab's last-trip card
        ActivityController<MainShowActivity> main = Robolectric.buildActivity(MainShowActivity.class).setup();
        main.get().findViewById(R.id.layout_tolasttrip).performClick();
        Intent opened = AppFlows.nextScreen(main.get());
        assertEquals(LastTripActivityNew2.class.getName(), opened.getComponent().getClassName());
        LastTripActivityNew2 screen = Robolectric.buildActivity(LastTripActivityNew2.class, opened).setup().get();
        SwipeMenuRecyclerView list = screen.findViewById(R.id.list_view);
        RecyclerView.Adapter<?> trips = list.getOriginAdapter();
        // The first page holds 21 rows: the stored-only "ending" trip at row 0 (3.2 km), then
        // trip-0 through trip-19; trip-20 stays off this page.
        await(() -> trips.getItemCount() == 21);
        assertEquals("3.2km", mileageAt(list, 0));
        assertEquals("10.0km", mileageAt(list, 1));
        // Called directly instead of scrolling to the list's end; the only row added is trip-20,
        // at 30.0 km.
        screen.loadMoreTrips();
        await(() -> trips.getItemCount() == 22);
        assertEquals("30.0km", mileageAt(list, 21));
        // Only the main screen's controller is torn down here; the trip screen is left as built.
        main.pause().stop().destroy();
    }

    @Test
    public void aChosenTripIsDrawnFromStoredPointsOrFromTheServersRoute() throws Exception {
        long now = System.currentTimeMillis();
        AppFlows.storeTrip("near", now - 40 * 60 * 1000, 8, 6);
        AppFlows.storeTrip("far", now - 90 * 60 * 1000, 20, 6);
        AppFlows.uploadTrips(backend, "near", "far");
        // the older trip was recorded on another phone: its points are only on the server
        List<LatLngMsg> farPoints = storedPoints("far");
        assertEquals(6, farPoints.size());
        MyDBUtil.getInstance().deleteLats(farPoints);

        LastTripActivityNew2 screen = Robolectric.buildActivity(LastTripActivityNew2.class).setup().get();
        SwipeMenuRecyclerView list = screen.findViewById(R.id.list_view);
        TextView mileage = screen.findViewById(R.id.tv_mileage);
        // the newest trip is shown first, drawn from the points stored on this phone
        await(() -> "8.0".contentEquals(mileage.getText()));
        AppFlows.pause(1000);
        // Row 1 is the older "far" trip, because row 0 is the newer "near" trip.
        row(list, 1).performClick();
        // the older one's track comes from route/{routeId} and is kept for the next time
        await(() -> "20.0".contentEquals(mileage.getText()));
        // The fetched route is written back to the phone, so the test waits until the far trip has
        // a stored last point before reading them all.
        await(() -> MyDBUtil.getInstance().queryLastLatLngMsg("far") != null);
        List<LatLngMsg> fetched = storedPoints("far");
        assertEquals(6, fetched.size());
        assertEquals(31.23, fetched.stream().mapToDouble(LatLngMsg::getLat).max().getAsDouble(), 1e-9);
        assertEquals("30", ((TextView) screen.findViewById(R.id.tv_duration)).getText().toString());
    }

    @Test
    public void aDeletedTripGoesFromThePhoneAndFromTheServerWhenItWasUploaded() throws Exception {
        long now = System.currentTimeMillis();
        // Rows run newest first: "local" (never uploaded), then "gone", then "kept". The first
        // delete removes row 0, "local"; the second removes the new row 0, "gone".
        AppFlows.storeTrip("kept", now - 3 * 60 * 60 * 1000, 8, 6);
        AppFlows.storeTrip("gone", now - 2 * 60 * 60 * 1000, 9, 6);
        AppFlows.uploadTrips(backend, "kept", "gone");
        AppFlows.storeTrip("local", now - 60 * 60 * 1000, 5, 6);
        TripData local = MyDBUtil.getInstance().queryFirstTripDataByTripId("local");
        local.setTripDuration(30);
        MyDBUtil.getInstance().insertOrReplace(local);

        LastTripActivityNew2 screen = Robolectric.buildActivity(LastTripActivityNew2.class).setup().get();
        SwipeMenuRecyclerView list = screen.findViewById(R.id.list_view);
        await(() -> list.getOriginAdapter().getItemCount() == 3);
        // Lets the list settle before the swipe, so the row's view holder is bound.
        AppFlows.pause(500);
        swipeAndDelete(list, 0);
        await(() -> MyDBUtil.getInstance().queryFirstTripDataByTripId("local") == null && list.getOriginAdapter().getItemCount() == 2);
        AppFlows.pause(500);
        swipeAndDelete(list, 0);
        await(() -> MyDBUtil.getInstance().queryFirstTripDataByTripId("gone") == null && list.getOriginAdapter().getItemCount() == 1);
        assertTrue(backend.log().contains("deleted trip gone of " + SessionStore.getUserId()));
        // Exactly one deletion reaches the server, because the stored-only trip is removed from
        // the phone alone.
        assertEquals(1, backend.log().stream().filter(line -> line.startsWith("deleted trip")).count());
        // With the other two trips gone, the user's last stored trip is "kept".
        assertEquals("kept", MyDBUtil.getInstance().queryLastTripData(SessionStore.getUserId()).getTripId());
    }

    @Test
    public void deletingTheLastOfThreeTripsDrawsTheOneAboveIt() throws Exception {
        long now = System.currentTimeMillis();
        AppFlows.storeTrip("newest", now - 60 * 60 * 1000, 5, 6);
        AppFlows.storeTrip("middle", now - 2 * 60 * 60 * 1000, 7, 6);
        AppFlows.storeTrip("oldest", now - 3 * 60 * 60 * 1000, 9, 6);
        AppFlows.uploadTrips(backend, "newest", "middle", "oldest");

        LastTripActivityNew2 screen = Robolectric.buildActivity(LastTripActivityNew2.class).setup().get();
        SwipeMenuRecyclerView list = screen.findViewById(R.id.list_view);
        await(() -> list.getOriginAdapter().getItemCount() == 3);
        // swipeAndDelete needs a bound view holder, and an off-screen row has none, so row 2 is
        // scrolled into view first.
        list.scrollToPosition(2);
        AppFlows.pause(500);
        swipeAndDelete(list, 2);
        await(() -> backend.log().contains("deleted trip oldest of " + SessionStore.getUserId()) && list.getOriginAdapter().getItemCount() == 2);
        // Once the oldest trip is deleted, the map shows "middle", the row above it, at 7.0 km.
        await(() -> "7.0".contentEquals(((TextView) screen.findViewById(R.id.tv_mileage)).getText()));
    }

    @Test
    public void aSharedTripGoesToWeChatAsItsWebPageAndASuccessfulShareActivatesTheMedal() throws Exception {
        AppFlows.storeTrip("shared", System.currentTimeMillis() - 60 * 60 * 1000, 15, 6);
        AppFlows.uploadTrips(backend, "shared");
        AppFlows.installWeChat();

        LastTripActivityNew2 screen = Robolectric.buildActivity(LastTripActivityNew2.class).setup().get();
        await(() -> "15.0".contentEquals(((TextView) screen.findViewById(R.id.tv_mileage)).getText()));
        AppFlows.pause(1000);
        screen.findViewById(R.id.iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_wx_friends).performClick();
        Intent toWeChat = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendMessageToWX.Req request = new SendMessageToWX.Req(toWeChat.getExtras());
        // The shared web page names the trip by its id in the routeid query parameter.
        assertTrue(((WXWebpageObject) request.message.mediaObject).webpageUrl.contains("routeid=shared&"));

        // WeChat answers the app's entry screen through its SDK
        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        // The answer carries the request's transaction, so the app can match it to the share it
        // sent.
        answer.transaction = request.transaction;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = screen.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + request.transaction;
        args.bundle = new Bundle();
        answer.toBundle(args.bundle);
        MMessageActV2.send(MyApplication.instance, args);
        // The SDK's send call only starts an activity; the test takes that intent and adds the
        // WeChat token extra before building the entry screen with it.
        Intent fromWeChat = shadowOf(MyApplication.instance).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        // A successful share makes the app report a medal of type ShareUtils.TYPE_ORDER for this
        // user to the server.
        await(() -> backend.log().contains("medal " + ShareUtils.TYPE_ORDER + " of " + SessionStore.getUserId()));
    }

    /** A row's content, which takes a tap. */
    private static View row(SwipeMenuRecyclerView list, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled to and given time to bind.
        list.scrollToPosition(position); // scrolled into the list's part of the screen
        AppFlows.pause(100);
        // The first child of swipe_content is the row's content, which takes the tap, rather than
        // the swipe menu.
        return ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.swipe_content)).getChildAt(0);
    }

    /** Swipes a row open and taps its delete button. */
    private static void swipeAndDelete(SwipeMenuRecyclerView list, int position) throws InterruptedException {
        // The view holder must exist for this position, so the caller makes sure the row is on
        // screen first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        list.smoothOpenRightMenu(position, 0);
        // Gives the open animation time to run before its scroll is computed by hand.
        AppFlows.pause(300);
        row.computeScroll(); // the menu slides in as frames are drawn, which Robolectric does not
        ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
    }

    /**
     * Turns the listener-based query into a list: blocks through await until success runs, and
     * returns an empty list when the callback gets null.
     */
    private static List<LatLngMsg> storedPoints(String tripId) throws InterruptedException {
        List<LatLngMsg> points = new ArrayList<>();
        // An AtomicBoolean so the flag written in the callback is seen by the waiting thread.
        AtomicBoolean answered = new AtomicBoolean();
        MyDBUtil.getInstance().queryAllLatLngMsgByTripId(tripId, new QueryLatLngMsgListener.SimpleQueryLatLngMsgListener() {
            @Override
            public void success(List<LatLngMsg> list) {
                if (list != null) points.addAll(list);
                answered.set(true);
            }
        });
        await(answered::get);
        return points;
    }

    private static String mileageAt(RecyclerView list, int position) {
        // Reads the mileage label of the row that AppFlows.boundRow returns for that position, for
        // example "3.2km" for row 0 in the paging test.
        return ((TextView) AppFlows.boundRow(list, position).findViewById(R.id.tv_mileage)).getText().toString();
    }
}
