/*
 * Runs the honour, medal and gold screens against a local backend started for each test, for a
 * registered user with a bound dongle and an uploaded 470 km trip. Tests build activities with
 * Robolectric, drive them by clicks and page changes, and wait with AppFlows.await until
 * asynchronous loads show in views or in the backend's log. Some tests store more trips and make a
 * fresh TripUploader so the new trips upload before the history opens. Helpers bind the history
 * ListView's rows through its adapter and test visibility up the view tree; serverHonours asks for
 * the server's own figures through the app's HonorApi.
 */
package com.torberel.sc.avacar.ui.honer;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.connectivity.upload.TripUploader;
import com.torberel.sc.avacar.net.api.GoldApi;
import com.torberel.sc.avacar.net.api.HonorApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.honer.HonerAll;
import com.torberel.sc.avacar.net.entity.honer.HonerAllResp;
import com.torberel.sc.avacar.net.entity.req.ReqGetUserGoldInfo;
import com.torberel.sc.avacar.net.entity.resp.RespMyGold;
import com.torberel.sc.avacar.table.greendao.model.HonerDetail;
import com.torberel.sc.avacar.ui.li.medal.MedalDetails;
import com.torberel.sc.avacar.ui.li.medal.MedalList;
import com.torberel.sc.avacar.ui.li.mygoldinfo.activity.MyGoldInfoActivity;
import com.torberel.sc.avacar.ui.li.mygoldinfo.goldlist.GoldInfoPresenterImpl;
import com.torberel.sc.avacar.ui.li.mygoldinfo.goldlist.GoldInfoView;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.ui.user.personalcenter.UserInfoActivity;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The honours of a user who drove 470 km, on the Contact tab and the pages it opens. */
@RunWith(AppTestRunner.class)
public class HonoursTest {

    /**
     * Started in setUp and stopped in tearDown; one test also stops it early so that a request
     * fails.
     */
    private BackendStandIn backend;
    /**
     * Set only by contactTab, so tearDown winds down the main screen only in tests that opened it.
     */
    private ActivityController<MainShowActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        // The steps run in this order: register, bind a dongle to that account, store a trip
        // starting three hours ago of 470 km at 6, then upload it.
        backend = startBackend();
        AppFlows.register(backend, "13600001111", "secret1");
        AppFlows.bindDongle("13600001111", "12345678", "LSVAB2BM0KN123456");
        AppFlows.storeTrip("long", System.currentTimeMillis() - 3 * 60 * 60 * 1000, 470, 6);
        AppFlows.uploadTrips(backend, "long");
    }

    @After
    public void tearDown() {
        // The main screen's lifecycle is wound down before the backend stops.
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        backend.stop();
    }

    @Test
    public void theContactTabCountsTheHonoursAndClearsTheNewHintsOfThePageShown() throws Exception {
        MainShowActivity main = contactTab();
        HonerAll honours = serverHonours();
        // The total is the sum of the activity and mileage honour counts, which the server sends
        // as strings.
        int total = Integer.parseInt(honours.getActivity().getHonor()) + Integer.parseInt(honours.getMileage().getHonor());
        assertTrue(total >= 1);
        // The header is compared with the format string filled with that total, so the screen must
        // show the server's own count.
        await(() -> String.format(main.getString(R.string.avacar_honer_info), total).contentEquals(text(main, R.id.tv_honer_info)));
        // 470 km at 6 l/100 km against 8 save 9.4 l: the cards of 1 and 5 l, the next one growing
        ViewPager pages = main.findViewById(R.id.viewpager);
        // The fragment for page 0 comes from the pager's adapter; its tv_trees view is expected to
        // hold the card count.
        Fragment oil = (Fragment) pages.getAdapter().instantiateItem(pages, 0);
        assertEquals("2", ((TextView) oil.getView().findViewById(R.id.tv_trees)).getText().toString());
        String userId = SessionStore.getUserId();
        // Showing page 0 is expected to mark hints 1 of this user as read, and turning to page 1
        // hints 2; the backend's log records each, and the server is then asked to confirm that no
        // mileage hints are left.
        await(() -> backend.log().contains("hints read 1 of " + userId));
        pages.setCurrentItem(1);
        await(() -> backend.log().contains("hints read 2 of " + userId));
        assertEquals(0, serverHonours().getMileage().getHints());
    }

    @Test
    public void theHistoryListsTheMilestonesReached() throws Exception {
        MainShowActivity main = contactTab();
        // The wait covers both the header text and the click listener on the detail line, so the
        // click below is not made before a listener exists.
        await(() -> !text(main, R.id.tv_honer_info).isEmpty() && main.findViewById(R.id.line_honer_detail).hasOnClickListeners());
        main.findViewById(R.id.line_honer_detail).performClick();
        Intent opened = AppFlows.nextScreen(main);
        assertEquals(HonerDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The history is built with the intent that the click produced, so any extras it carried
        // reach the activity.
        HonerDetailActivity history = Robolectric.buildActivity(HonerDetailActivity.class, opened).setup().get();
        ListView list = history.findViewById(R.id.list_view);
        // the milestones reached, dated by the trip
        await(() -> list.getAdapter() != null && rows(list).size() >= 1);
        List<View> rows = rows(list);
        // each row shows its own section alone: the banner no share, a milestone reached its own
        assertFalse(shows(rows.get(0), R.id.rl_honer_cur_share) || shows(rows.get(0), R.id.rl_finished_share));
        List<String> dates = new ArrayList<>();
        for (View row : rows) {
            // Only rows that show a finished date count as milestones reached; their dates are
            // collected for the format check.
            if (shows(row, R.id.tv_honer_finished_date)) {
                assertTrue(shows(row, R.id.rl_finished_share) && !shows(row, R.id.rl_honer_cur_share));
                dates.add(((TextView) row.findViewById(R.id.tv_honer_finished_date)).getText().toString());
            }
        }
        // At least one date must be two digits, a dash and two digits; the collected list serves
        // as the failure message.
        assertTrue(dates.toString(), dates.stream().anyMatch(date -> date.matches("\\d\\d-\\d\\d")));
    }

    @Test
    public void theHistoryShowsTheRunningHonoursOnOneScaleAndTheSecondPageAfterTheFirst() throws Exception {
        // 1070 km in all: 21 mileage cards and the 1, 5 and 10 l of 21.4 l saved, 24 milestones
        AppFlows.storeTrip("more", System.currentTimeMillis() - 60 * 60 * 1000, 600, 6);
        TripUploader.instance = new TripUploader(); // the app started again, past the uploads' two-minute spacing
        AppFlows.uploadTrips(backend, "more");
        HonerDetailActivity history = Robolectric.buildActivity(HonerDetailActivity.class).setup().get();
        ListView list = history.findViewById(R.id.list_view);
        // Waiting for more than 20 rows lets the first page of milestones finish loading before
        // the running rows are looked up.
        await(() -> rows(list).size() > 20);
        View oil = running(list, R.string.avacar_honer_oil), mileage = running(list, R.string.avacar_honer_mileage);
        // The oil row is expected at 5 of 7 leaves: 5/7 is 71.4%, shown as 71%, with 2 leaves
        // missing.
        assertEquals("71%", ((TextView) oil.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("进度5/7", ((TextView) oil.findViewById(R.id.tv_cur_progress_title)).getText().toString());
        assertEquals("还差2片叶子长满", ((TextView) oil.findViewById(R.id.tv_cur_desc)).getText().toString());
        // The mileage row: 1070 of 1100 km is 97.3%, shown as 97%, and 1100 − 1070 leaves 30 km to
        // go.
        assertEquals("97%", ((TextView) mileage.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("进度1070/1100", ((TextView) mileage.findViewById(R.id.tv_cur_progress_title)).getText().toString());
        assertEquals("还差30公里获得下一张荣誉卡", ((TextView) mileage.findViewById(R.id.tv_cur_desc)).getText().toString());
        // the running mileage row is shared as the cards held, as the Contact tab shares them
        mileage.findViewById(R.id.rl_honer_cur_share).performClick();
        Intent cards = AppFlows.nextScreen(history);
        assertEquals(HonerShareActivityMileage.class.getName(), cards.getComponent().getClassName());
        // The next mileage mark, 1100, travels as a string extra under the key "milage".
        assertEquals("1100", cards.getStringExtra("milage"));
        // twenty milestones a page; the footer loads the other four after them
        List<View> first = reached(list);
        assertEquals(20, first.size());
        String newest = ((TextView) first.get(0).findViewById(R.id.tv_finished_title)).getText().toString();
        // The footer is the adapter's last item, bound here with a null convertView and clicked
        // directly to load the next page.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        await(() -> reached(list).size() == 24);
        // The first reached row keeps its title after the load, so the four new rows are appended
        // after the first twenty rather than placed before them.
        assertEquals(newest, ((TextView) reached(list).get(0).findViewById(R.id.tv_finished_title)).getText().toString());
        // Once all 24 have loaded the footer is hidden, so no further page is offered.
        assertEquals(View.GONE, footer.getVisibility());
        // a milestone reached is shared as its card: the newest, the 10 l saved
        reached(list).get(0).findViewById(R.id.rl_finished_share).performClick();
        Intent card = AppFlows.nextScreen(history);
        assertEquals(HonerShareActivityOil.class.getName(), card.getComponent().getClassName());
        assertEquals("10", card.getStringExtra("treeNum"));
    }

    @Test
    public void eachYearOfTheHistoryOpensWithItsLabelOnTheSecondPageToo() throws Exception {
        // 100 km a year back (two mileage milestones and 1 l saved) and 600 km more now: of the 26
        // milestones the second page holds three of this year, then the three of the year before
        long yearBack = System.currentTimeMillis() - 400L * 24 * 60 * 60 * 1000;
        AppFlows.storeTrip("lastYear", yearBack, 100, 6);
        AppFlows.storeTrip("more", System.currentTimeMillis() - 60 * 60 * 1000, 600, 6);
        TripUploader.instance = new TripUploader(); // the app started again, past the uploads' two-minute spacing
        AppFlows.uploadTrips(backend, "lastYear", "more");
        HonerDetailActivity history = Robolectric.buildActivity(HonerDetailActivity.class).setup().get();
        ListView list = history.findViewById(R.id.list_view);
        // The first page holds 20 milestones; clicking the footer, the adapter's last item, loads
        // the remaining 6 of the 26.
        await(() -> reached(list).size() == 20);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        await(() -> reached(list).size() == 26);
        // every milestone stands under the label of its own year, the last label the year before's
        String year = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items of any other class are skipped.
            if (!(list.getAdapter().getItem(i) instanceof HonerDetail)) continue;
            HonerDetail row = (HonerDetail) list.getAdapter().getItem(i);
            // Each type-2 item sets the year, and every type-3 item after it must fall in that
            // year until the next type-2 item.
            if (row.getItemType() == 2) year = DateFormatUtil.formatYearFromString(row.getCreateTime());
            if (row.getItemType() == 3) assertEquals(year, DateFormatUtil.formatYearFromString(row.getCreateTime()));
        }
        // After the loop, year holds the last type-2 item's year, which must be the year of
        // yearBack, so the list ends with that year's group.
        assertEquals(DateFormatUtil.formatYearFromString(String.valueOf(yearBack)), year);
    }

    @Test
    public void aUserWithNoCardHasNoRunningHonourToShare() throws Exception {
        TripUploader.instance = new TripUploader(); // another phone
        AppFlows.register(backend, "13600002222", "secret2");
        AppFlows.bindDongle("13600002222", "87654321", "LSVAB2BM0KN654321");
        // 10 km saving 0.2 l: a fifth of the way to each first card
        AppFlows.storeTrip("short", System.currentTimeMillis() - 60 * 60 * 1000, 10, 6);
        AppFlows.uploadTrips(backend, "short");
        HonerDetailActivity history = Robolectric.buildActivity(HonerDetailActivity.class).setup().get();
        ListView list = history.findViewById(R.id.list_view);
        await(() -> rows(list).size() >= 3);
        // Both running rows, oil and mileage, are checked alike: each stands at 20%, and with no
        // card held a tap on share shows the no-share toast and starts no screen.
        for (int caption : new int[]{R.string.avacar_honer_oil, R.string.avacar_honer_mileage}) {
            View row = running(list, caption);
            assertEquals("20%", ((TextView) row.findViewById(R.id.tv_progress)).getText().toString());
            // The toast record is cleared on each pass, so the second row cannot pass on the first
            // row's toast.
            ShadowToast.reset();
            row.findViewById(R.id.rl_honer_cur_share).performClick();
            assertEquals(history.getString(R.string.avacar_honer_share_no), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(history).getNextStartedActivity());
        }
    }

    @Test
    public void theMileageHonourIsSharedToWeChatAsAPicture() throws Exception {
        // WeChat is installed first, because the test ends by expecting an intent for its package.
        AppFlows.installWeChat();
        MainShowActivity main = contactTab();
        await(() -> !text(main, R.id.tv_honer_info).isEmpty());
        ViewPager pages = main.findViewById(R.id.viewpager);
        pages.setCurrentItem(1);
        // The mileage fragment is page 1 of the pager; its share control opens the mileage card
        // screen.
        Fragment mileage = (Fragment) pages.getAdapter().instantiateItem(pages, 1);
        mileage.getView().findViewById(R.id.rl_share).performClick();
        Intent card = AppFlows.nextScreen(main);
        assertEquals(HonerShareActivityMileage.class.getName(), card.getComponent().getClassName());
        HonerShareActivityMileage share = Robolectric.buildActivity(HonerShareActivityMileage.class, card).setup().get();
        // the card shows the mileage reached, in steps of 50 km
        assertEquals("450", text(share, R.id.num));
        assertEquals("恭喜获得第9张里程荣誉卡", text(share, R.id.tv_honer_progress));
        AppFlows.pause(500); // the card takes its size once laid out
        share.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_wx_friends).performClick();
        Intent toWeChat = AppFlows.nextScreen(share);
        // The result must be an intent to the com.tencent.mm package whose extras rebuild into a
        // SendMessageToWX request carrying an image object, so the card is sent as a picture.
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertTrue(new SendMessageToWX.Req(toWeChat.getExtras()).message.mediaObject instanceof WXImageObject);
    }

    @Test
    public void theCentreCountsTheMedalsActivated() throws Exception {
        AtomicBoolean activated = new AtomicBoolean();
        // The medal is activated through the app's own GoldApi before the centre opens; the flag
        // is set only when the response reports success.
        RetrofitClient.getInstance().createService(GoldApi.class).activateMedal(SessionStore.getUserId(), "2")
                .subscribe(response -> activated.set(response.isSuccess()), Throwable::printStackTrace);
        await(activated::get);
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The honner count on the centre must reach 1 once it has loaded.
        await(() -> "1".contentEquals(text(centre, R.id.honner)));
    }

    @Test
    public void theMedalWallLoadsTheBundledPageAndAnActiveMedalOffersItsShare() throws Exception {
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.myhonner).performClick();
        MedalList wall = Robolectric.buildActivity(MedalList.class, AppFlows.nextScreen(centre)).setup().get();
        ViewGroup frame = wall.findViewById(R.id.content);
        WebView page = (WebView) frame.getChildAt(frame.getChildCount() - 1);
        // The wall's WebView is the last child of the content frame; it must load the bundled
        // medal page with the user id as its query.
        assertEquals("file:///android_asset/html/prod/medal.html?userId=" + SessionStore.getUserId(), shadowOf(page).getLastLoadedUrl());
        // a tap on an active medal of the page
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/html/prod/medal.html?id=6&activation=1");
        Intent opened = AppFlows.nextScreen(wall);
        // The URL opened for an active medal must keep activation=1 and add avatarUrl; the URL
        // itself is the failure message.
        assertTrue(opened.getStringExtra("URL"), opened.getStringExtra("URL").contains("activation=1&avatarUrl="));
        MedalDetails detail = Robolectric.buildActivity(MedalDetails.class, opened).setup().get();
        // iv_right is expected to be visible on the detail page of an active medal.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_right).getVisibility());
    }

    @Test
    public void theGoldHistoryShowsTheSignInIncome() throws Exception {
        AtomicBoolean signed = new AtomicBoolean();
        // Signs in for today's date in yyyy-MM-dd form, formatted with Locale.US so the date does
        // not depend on the device locale.
        RetrofitClient.getInstance().createService(GoldApi.class)
                .signIn(SessionStore.getUserId(), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))
                .subscribe(response -> signed.set(response.isSuccess()), Throwable::printStackTrace);
        await(signed::get);
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        await(() -> "1".contentEquals(text(centre, R.id.gold)));
        centre.findViewById(R.id.mygold).performClick();
        Intent opened = AppFlows.nextScreen(centre);
        // The gold count travels to MyGoldInfoActivity as a string extra.
        assertEquals("1", opened.getStringExtra("gold"));
        MyGoldInfoActivity gold = Robolectric.buildActivity(MyGoldInfoActivity.class, opened).setup().get();
        await(() -> "1".contentEquals(text(gold, R.id.goldIn)));
        // With nothing spent in this test, goldOut is expected to read 0.
        assertEquals("0", text(gold, R.id.goldOut));
        // the income page lists the sign-in as income
        SwipeMenuRecyclerView incomes = gold.findViewById(R.id.list);
        // The wait lasts until the list's own adapter is set and holds exactly one entry, the
        // sign-in.
        await(() -> incomes.getOriginAdapter() != null && incomes.getOriginAdapter().getItemCount() == 1);
        // AppFlows.boundRow gives the view for position 0, whose title is compared with the sign
        // string.
        assertEquals(gold.getString(R.string.sign), ((TextView) AppFlows.boundRow(incomes, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aGoldPageThatFailsToLoadEndsTheLoadingAndIsAskedForAgain() throws Exception {
        List<RespMyGold> pages = new ArrayList<>();
        // The view records only the more-pages callback, so every result of loadMoreGoldInfo lands
        // in pages, a null result included.
        GoldInfoPresenterImpl presenter = new GoldInfoPresenterImpl(new GoldInfoView() {
            @Override
            public void onGoldLoaded(RespMyGold myGold) {
            }

            @Override
            public void onMoreGoldLoaded(RespMyGold myGold) {
                pages.add(myGold);
            }
        });
        // the second page is asked for as the connection drops
        ReqGetUserGoldInfo request = new ReqGetUserGoldInfo(SessionStore.getUserId(), 0, 2, 10);
        // Stopping the backend before the call makes the request fail; tearDown calls stop again
        // afterwards.
        backend.stop();
        presenter.loadMoreGoldInfo(request);
        await(() -> pages.size() == 1);
        assertNull(pages.get(0)); // no page: the list's footer stops loading, more may follow
        assertEquals(1, request.pageNum); // the next scroll asks for the second page again
    }

    private MainShowActivity contactTab() throws Exception {
        // The controller is kept in mainScreen so that tearDown can destroy it; checking
        // rdo_contact switches to the Contact tab.
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        MainShowActivity main = mainScreen.get();
        ((RadioButton) main.findViewById(R.id.rdo_contact)).setChecked(true);
        return main;
    }

    /** The honours as the server answers them, through the app's own API. */
    private static HonerAll serverHonours() throws InterruptedException {
        AtomicReference<HonerAllResp> answer = new AtomicReference<>();
        // answer is set from the first response; on an error the trace is printed and answer stays
        // null, so await keeps waiting.
        RetrofitClient.getInstance().createService(HonorApi.class).getHonorDetail()
                .subscribe(answer::set, Throwable::printStackTrace);
        await(() -> answer.get() != null);
        return answer.get().getData();
    }

    /** The history's rows, bound. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        // The bounds skip header views at the start and footer views at the end; each row is bound
        // through getView with a null convertView.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The running honour row of that caption. */
    private static View running(ListView list, int caption) {
        String title = list.getContext().getString(caption);
        // Picks the first row whose rl_current section shows and whose title equals the caption's
        // string; get() throws when none matches, failing the test.
        return rows(list).stream().filter(row -> shows(row, R.id.rl_current)
                && title.contentEquals(((TextView) row.findViewById(R.id.tv_cur_title)).getText())).findFirst().get();
    }

    /** The rows of the milestones reached. */
    private static List<View> reached(ListView list) {
        List<View> reached = new ArrayList<>();
        // A row counts as a milestone reached when its rl_finished section shows.
        for (View row : rows(list)) if (shows(row, R.id.rl_finished)) reached.add(row);
        return reached;
    }

    /** Whether the view is visible within its row, as are all its containers. */
    private static boolean shows(View row, int id) {
        // Walks from the view up through its parents to the row and stops at the first view that
        // is not VISIBLE; an id absent from the row gives null and the loop throws.
        for (View view = row.findViewById(id); view != row; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) return false;
        }
        // The row itself is checked last, because the loop stops just before it.
        return row.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the view's text as a String; the cast fails if that id is not a TextView.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
