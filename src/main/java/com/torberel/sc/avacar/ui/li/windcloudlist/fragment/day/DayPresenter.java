package com.torberel.sc.avacar.ui.li.windcloudlist.fragment.day;

import com.torberel.sc.avacar.ui.li.windcloudlist.fragment.WindCloudListView;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;
import com.torberel.sc.avacar.ui.li.windcloudlist.ranking.WindCloudDataSource;
import com.torberel.sc.avacar.ui.li.windcloudlist.ranking.WindCloudPresenter;
import com.torberel.sc.avacar.ui.li.windcloudlist.ranking.WindCloudRepository;
import com.torberel.sc.avacar.ui.li.windcloudlist.ranking.WindCloudView;

import java.util.List;

/**
 * The boards of the day, week and month pages, through the ranking tab's presenter: the page's
 * list stands for its rank list and the page's selected position for its tab; the board is the
 * source's period (the day's by default), which the summary names. Answers that come after detach
 * are dropped.
 */
public class DayPresenter {

    private WindCloudListView page;
    private final WindCloudPresenter boards;
    private final String period;

    public DayPresenter(WindCloudListView view) {
        this(view, new WindCloudRepository(), "昨天");
    }

    /** The period is the word the summary starts with, as "上周" for the week's board. */
    public DayPresenter(WindCloudListView view, WindCloudDataSource source, String period) {
        page = view;
        this.period = period;
        boards = new WindCloudPresenter(new WindCloudView() {
            @Override
            public void hideLoading() {
            }

            @Override
            public void showRankList(List<WindAndCloudData.DataBean.Bean> rank) {
                if (page != null) page.setData(rank);
            }

            @Override
            public void showUserInfo(WindAndCloudData.DataBean.UserBean user) {
                if (page != null) page.showUserInfo(user);
            }

            @Override
            public int resetFlags() {
                return page == null ? -1 : page.getSelectedPosition();
            }
        }, source);
    }

    public void loadData() {
        boards.loadData();
    }

    public String[] formatUserInfo(WindAndCloudData.DataBean.UserBean user) {
        String[] summary = boards.buildSummary(user);
        summary[1] = summary[1].replace("昨天", period);
        return summary;
    }

    public void selectFirst() {
        boards.showMileageTab();
    }

    public void selectSecond() {
        boards.showTimeTab();
    }

    public void selectThird() {
        boards.showScoreTab();
    }

    public void detach() {
        page = null;
    }
}
