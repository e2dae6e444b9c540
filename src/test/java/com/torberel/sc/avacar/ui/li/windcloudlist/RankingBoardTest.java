/*
 * Exercises the ranking board with Robolectric against a backend started fresh for each test.
 * setUp registers two accounts, binds a dongle to each, and stores and uploads their trips dated
 * yesterday. The second account, registered last, is the one whose row the tests treat as the
 * user's own. Each test opens the board from the main screen or directly, waits with await for the
 * lists to load asynchronously, and reads rows through the helpers page, rows, row and driveInfo,
 * which skip list headers.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.connectivity.upload.TripUploader;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WShareActivity;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindAndCloudListActivity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The ranking board of two drivers' trips of yesterday, opened from the Home tab's ranking card. */
@RunWith(AppTestRunner.class)
public class RankingBoardTest {

    /**
     * Created in each setUp and stopped in tearDown; the cache test also stops it partway through.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        // another driver's phone: 25 km in half an hour
        AppFlows.register(backend, "13600007777", "secret1");
        AppFlows.bindDongle("13600007777", "87654321", "LSVAB2BM0KN765432");
        // The trip id is the key that uploadTrips later takes, so each trip must be stored before
        // it is uploaded.
        AppFlows.storeTrip("other", yesterdayAt(14), 25, 6);
        AppFlows.uploadTrips(backend, "other");
        // this user's phone: two trips of 10 km, an hour in all
        TripUploader.instance = new TripUploader();
        AppFlows.register(backend, "13600006666", "secret1");
        AppFlows.bindDongle("13600006666", "12345678", "LSVAB2BM0KN123456");
        AppFlows.storeTrip("mine-1", yesterdayAt(10), 10, 6);
        // The board sums trips per driver, so these two 10 km trips appear as a single "20 km" row
        // and, by time, as "60 min".
        AppFlows.storeTrip("mine-2", yesterdayAt(12), 10, 6);
        AppFlows.uploadTrips(backend, "mine-1", "mine-2");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void eachPeriodRanksTheDriversByTheChosenMeasureWithTheUsersOwnRow() throws Exception {
        // setup() runs create, start and resume; the controller is kept so the screen can be
        // destroyed when the test ends.
        ActivityController<MainShowActivity> main = Robolectric.buildActivity(MainShowActivity.class).setup();
        main.get().findViewById(R.id.layout_towind).performClick();
        // Robolectric only records the intent the click started; it is built into a real activity
        // on the next lines.
        Intent opened = AppFlows.nextScreen(main.get());
        assertEquals(WindAndCloudListActivity.class.getName(), opened.getComponent().getClassName());
        WindAndCloudListActivity board = Robolectric.buildActivity(WindAndCloudListActivity.class, opened).setup().get();
        TabLayout tabs = board.findViewById(R.id.mTab);
        // Only tabs 0 and 2 are checked: the day page and the month page used below.
        assertEquals("日榜", tabs.getTabAt(0).getText().toString());
        assertEquals("月榜", tabs.getTabAt(2).getText().toString());

        // yesterday by mileage: the other driver first, this user second, marked as its own row
        ListView day = page(board, 0);
        // The list fills asynchronously, so polling the data-row count avoids reading an empty
        // adapter.
        await(() -> rows(day) == 2);
        assertEquals("25 km", driveInfo(day, 0));
        assertEquals("20 km", driveInfo(day, 1));
        // mCover is shown only on the user's own row, here the second one.
        assertEquals(View.VISIBLE, row(day, 1).findViewById(R.id.mCover).getVisibility());
        // mNum is found through the ListView itself rather than a data row, and holds the user's
        // rank: 20 km trails 25 km, giving 2.
        assertEquals("2", ((TextView) day.findViewById(R.id.mNum)).getText().toString());

        // by drive time this user leads
        board.findViewById(R.id.mRButton1).performClick();
        // Switching the measure reloads the list. By time, 60 min beats 30 min, so the user's row
        // moves to the top and the rank becomes 1.
        await(() -> "60 min".equals(driveInfo(day, 0)));
        assertEquals("30 min", driveInfo(day, 1));
        assertEquals("1", ((TextView) day.findViewById(R.id.mNum)).getText().toString());

        // the month's page asks for its own period and holds the same two drivers
        ((ViewPager) board.findViewById(R.id.mVp)).setCurrentItem(2);
        // instantiateItem hands back the pager's fragment for position 2 once the pager has
        // selected it.
        ListView month = page(board, 2);
        // The month page's top row is also "60 min", which shows the time measure chosen on the
        // day page still applies there.
        await(() -> rows(month) == 2 && "60 min".equals(driveInfo(month, 0)));
        main.pause().stop().destroy();
    }

    @Test
    public void theLastBoardIsShownWhenTheServerCannotBeReached() throws Exception {
        // Opened without an intent, directly rather than from the main screen.
        ListView day = page(Robolectric.buildActivity(WindAndCloudListActivity.class).setup().get(), 0);
        await(() -> rows(day) == 2);
        // The first board has already loaded, so the second board below can only show what was
        // stored from that load.
        backend.stop();
        ListView cached = page(Robolectric.buildActivity(WindAndCloudListActivity.class).setup().get(), 0);
        await(() -> rows(cached) == 2);
        assertEquals("25 km", driveInfo(cached, 0));
        // the own rank of the cached board is not shown as if it were current
        assertEquals("--", ((TextView) cached.findViewById(R.id.mNum)).getText().toString());
    }

    @Test
    public void theUsersRankIsSharedToWeChatAsAPicture() throws Exception {
        AppFlows.installWeChat();
        WindAndCloudListActivity board = Robolectric.buildActivity(WindAndCloudListActivity.class).setup().get();
        // The share button is clicked only after the list has loaded, so the rank is known.
        await(() -> rows(page(board, 0)) == 2);
        board.findViewById(R.id.iv_right).performClick();
        Intent card = shadowOf(board).getNextStartedActivity();
        // The user ranks second by mileage, the default measure, so the card receives 2.
        assertEquals(2, card.getIntExtra("rankNum", 0));
        WShareActivity share = Robolectric.buildActivity(WShareActivity.class, card).setup().get();
        share.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_wx_friends).performClick();
        // The WeChat launch is read from the application's shadow, so it is started from the
        // application context rather than from the share screen.
        Intent toWeChat = shadowOf(MyApplication.instance).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The request is rebuilt from the launch extras to check which kind of media was sent.
        SendMessageToWX.Req request = new SendMessageToWX.Req(toWeChat.getExtras());
        assertTrue(request.message.mediaObject instanceof WXImageObject);
    }

    /**
     * Gives yesterday at hour:00 local time. Seconds and milliseconds are kept from now, so at
     * 09:15:42.300 a call with hour 14 gives yesterday 14:00:42.300. Calendar.add carries over
     * month and year boundaries.
     */
    private static long yesterdayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /** The list of the board's page at that position. */
    private static ListView page(WindAndCloudListActivity board, int position) {
        // The fragment must already have its view, or getView() returns null.
        Fragment fragment = (Fragment) ((ViewPager) board.findViewById(R.id.mVp)).getAdapter()
                .instantiateItem((ViewPager) board.findViewById(R.id.mVp), position);
        return fragment.getView().findViewById(R.id.mLV);
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Counts data rows only. With one header and two drivers the adapter reports 3, giving 2.
        // A list with no adapter yet counts as 0, so await can poll before loading finishes.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount();
    }

    private static View row(ListView list, int position) {
        // Shifts the position past the headers and asks the adapter for a fresh view; the null
        // convertView means no recycled row is reused.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static String driveInfo(ListView list, int position) {
        // drives1 shows the chosen measure, for example "25 km" by mileage or "30 min" by time.
        return ((TextView) row(list, position).findViewById(R.id.drives1)).getText().toString();
    }
}
