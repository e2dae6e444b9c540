/*
 * Loads a year's honer detail for a token and turns the summary cards and history entries into the
 * flat row list a HonerDetailView shows. The three fetch calls share one HonerApi and differ only
 * in where results go: loadDetail calls showDetail directly, while updateDetail and refreshDetail
 * post to showDetailFooter or showDetailHeader and also call onDetailLoaded on error. The two
 * build methods produce rows by item type: 1 for activity, mileage and status cards, 2 for date
 * labels, and 3 for history entries made by toHonerDetail. Label placement compares the formatted
 * years of consecutive entries, and that comparison carries across calls through the last row
 * shown.
 */
package com.torberel.sc.avacar.honer.impl2;

import android.os.Handler;

import com.torberel.sc.avacar.honer.HonerApi;
import com.torberel.sc.avacar.honer.HonerDetailCallback;
import com.torberel.sc.avacar.honer.impl.HonerApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.honer.HonerAll;
import com.torberel.sc.avacar.net.entity.honer.HonerDetailResp;
import com.torberel.sc.avacar.honer2.HonerDetailPresenter;
import com.torberel.sc.avacar.table.greendao.model.HonerDetail;
import com.torberel.sc.avacar.ui.honer.HonerDetailView;
import com.torberel.sc.avacar.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class HonerDetailPresenterImpl implements HonerDetailPresenter {
    private HonerApi service;
    private HonerDetailView view;

    public HonerDetailPresenterImpl(HonerDetailView view) {
        this.view = view;
        this.service = new HonerApiImpl();
    }

    @Override
    public void loadDetail(String token, String year) {
        service.getHonerDetail(token, year, new HonerDetailCallback() {
            @Override
            public void onSuccess(HonerDetailResp resp) {
                // Hands the data over directly, with no Handler post, so the view runs on the
                // callback's thread.
                view.showDetail(resp.getData());
            }

            @Override
            public void onError(Throwable t) {
                view.onFailure(t);
            }

            @Override
            public void onResult(BaseResp resp) {
                view.onSuccess(resp);
            }
        });
    }

    @Override
    public List<HonerDetail> buildDetailListFromAll(HonerAll all, HonerDetailResp.HonerDetailData data) {
        List<HonerDetail> detailList = new ArrayList<>();
        HonerDetail temp = null;
        String createTime = "1";
        String lastTime = null;
        HonerDetail honerDetail = null;
        HonerDetail lastDetail = null;
        // This fixed first row is added before the null checks, so the result is never empty: a
        // null all or data yields just this row.
        detailList.add(new HonerDetail(createTime, 0, 4, 0, "", ""));
        if (all != null && data != null) {
            if (all.getActivity() != null) {
                temp = new HonerDetail();
                temp.setItemType(1);
                temp.setHonerType(4);
                // Double.parseDouble throws on a null or non-numeric percent, and that aborts the
                // whole build; the same applies to trees below. The history reads progress as a
                // fraction: the oil part sends one, the mileage and status parts a whole number.
                temp.setHonerProgress(Double.parseDouble(all.getActivity().getPercent()));
                temp.setCurrent(all.getActivity().getLeaf());
                temp.setTarget(all.getActivity().getTarget());
                temp.setGoal(Integer.parseInt(all.getActivity().getTrees()));
                temp.setRemainFuel(all.getActivity().getRemainFuel());
                detailList.add(temp);
            }
            if (all.getMileage() != null) {
                temp = new HonerDetail();
                temp.setItemType(1);
                temp.setHonerType(5);
                // The whole-number percent is scaled to a fraction: "75" becomes 0.75.
                temp.setHonerProgress(Double.parseDouble(all.getMileage().getPercent()) / 100);
                temp.setCurrent(all.getMileage().getCurrent());
                temp.setTarget(all.getMileage().getTarget());
                // The mileage part's honor is its card count, as the Contact tab's share reads it.
                temp.setGoal(Integer.parseInt(all.getMileage().getHonor()));
                detailList.add(temp);
            }
            if (all.getStatus() != null) {
                temp = new HonerDetail();
                temp.setItemType(1);
                temp.setHonerType(6);
                temp.setHonerProgress(Double.parseDouble(all.getStatus().getPercent()) / 100);
                temp.setCurrent(all.getStatus().getCurrent());
                temp.setTarget(all.getStatus().getTarget());
                // The status card sets no goal and no remaining fuel, unlike the activity card.
                detailList.add(temp);
            }
            List<HonerDetailResp.HonerDetailEntity> list = data.getList();
            // A null or empty list leaves only the fixed row and whichever cards were present.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    honerDetail = toHonerDetail(list.get(i));
                    createTime = DateFormatUtil.formatYearFromString(honerDetail.getCreateTime());
                    // A date label goes before the first entry and before every entry whose formatted time changes
                    if (lastDetail == null) {
                        detailList.add(new HonerDetail(2, honerDetail.getCreateTime()));
                    } else if (!lastTime.equals(createTime)) {
                        detailList.add(new HonerDetail(2, honerDetail.getCreateTime()));
                    }

                    detailList.add(honerDetail);
                    lastDetail = honerDetail;
                    lastTime = createTime;
                }
            }
        }

        return detailList;
    }

    @Override
    public void updateDetail(String token, String year) {
        service.getHonerDetail(token, year, new HonerDetailCallback() {
            @Override
            public void onSuccess(HonerDetailResp resp) {
                // Both update and refresh report errors twice, to onFailure and then to
                // onDetailLoaded; success only posts the data.
                new Handler().post(() -> view.showDetailFooter(resp.getData()));
            }

            @Override
            public void onError(Throwable t) {
                view.onFailure(t);
                view.onDetailLoaded();
            }

            @Override
            public void onResult(BaseResp resp) {
                view.onSuccess(resp);
            }
        });
    }

    @Override
    public List<HonerDetail> buildDetailListFromDetail(HonerDetail last, HonerDetailResp.HonerDetailData data) {
        List<HonerDetail> detailList = new ArrayList<>();
        List<HonerDetailResp.HonerDetailEntity> list = data.getList();
        HonerDetail detail = null;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                detail = toHonerDetail(list.get(i));
                // Each entry is compared with the one before it, the first with the last row shown
                String lastYear = DateFormatUtil.formatYearFromString(last.getCreateTime());
                String currentYear = DateFormatUtil.formatYearFromString(detail.getCreateTime());
                // If the last shown row is A and the new entries are A then B, the result is
                // entry, label, entry: no label is added when the first entry continues the shown
                // year.
                if (!currentYear.equals(lastYear)) {
                    detailList.add(new HonerDetail(2, detail.getCreateTime()));
                }

                detailList.add(detail);
                last = detail;
            }
        }

        return detailList;
    }

    @Override
    public void refreshDetail(String token, String year) {
        service.getHonerDetail(token, year, new HonerDetailCallback() {
            @Override
            public void onSuccess(HonerDetailResp resp) {
                // Same as updateDetail, except the posted data goes to showDetailHeader.
                new Handler().post(() -> view.showDetailHeader(resp.getData()));
            }

            @Override
            public void onError(Throwable t) {
                view.onFailure(t);
                view.onDetailLoaded();
            }

            @Override
            public void onResult(BaseResp resp) {
                view.onSuccess(resp);
            }
        });
    }

    /**
     * Entries become item type 3. Type strings "1" to "3" set the same honerType, any other number
     * leaves it unset, and a non-numeric type throws NumberFormatException. Goal, fuel, mileage
     * and createTime are assigned as they come.
     */
    private HonerDetail toHonerDetail(HonerDetailResp.HonerDetailEntity entity) {
        HonerDetail temp = new HonerDetail();
        temp.setItemType(3);
        int type = Integer.parseInt(entity.getType());
        switch (type) {
            case 1:
                temp.setHonerType(1);
                break;
            case 2:
                temp.setHonerType(2);
                break;
            case 3:
                temp.setHonerType(3);
                break;
        }

        temp.setRemainFuel(entity.getRemainFuel());
        temp.setMileage(entity.getMileage());
        temp.setCreateTime(entity.getCreateTime());
        temp.setGoal(entity.getGoal());
        return temp;
    }
}
