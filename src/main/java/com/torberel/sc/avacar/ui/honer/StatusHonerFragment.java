/*
 * Shows one HonerCarStat from the shared notifier, whether the notifier's update or the view
 * inflation comes first. The fragment subscribes in onCreate, before its views exist, and keeps
 * the last stat in carStat. update draws it only once the views are bound, and initViews replays
 * the kept stat, so a stat that arrives early is not lost. It unsubscribes in onDestroy.
 */
package com.torberel.sc.avacar.ui.honer;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.event.HonerEventNotifier;
import com.torberel.sc.avacar.model.IndexedValue;
import com.torberel.sc.avacar.net.entity.honer.HonerCarStat;
import com.torberel.sc.avacar.ui.base.BaseFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * The car-status honour page of the older honour screen: the days of good car status against the
 * goal, from the HonerCarStat that HonerEventNotifier hands on.
 */
public class StatusHonerFragment extends BaseFragment implements Observer {

    private TextView goalText;
    private TextView currentText;
    private ImageView iconView;
    private HonerCarStat carStat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HonerEventNotifier.getInstance().addObserver(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_honer_status;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        goalText = rootView.findViewById(R.id.tv_honer_goal);
        currentText = rootView.findViewById(R.id.tv_honer_current);
        iconView = rootView.findViewById(R.id.iv_honer_icon);
        if (carStat != null) {
            showCarStat(carStat);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HonerEventNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Other payloads, or an IndexedValue holding another type, are ignored; a matching stat is
        // kept even when the views are not ready yet.
        if (arg instanceof IndexedValue && ((IndexedValue) arg).value instanceof HonerCarStat) {
            carStat = (HonerCarStat) ((IndexedValue) arg).value;
            if (rootView != null && goalText != null) {
                showCarStat(carStat);
            }
        }
    }

    private void showCarStat(HonerCarStat stat) {
        // The goal title resource is a format pattern that receives the target.
        goalText.setText(String.format(getString(R.string.avacar_honer_carstat_goal_title), stat.getTarget()));
        currentText.setText(getString(R.string.avacar_honer_carstat_cur_tar) + " " + stat.getCurrent());
        // The honour count decides the icon: "1" shows the finished picture, "0" the in-progress
        // one.
        boolean reached = Integer.parseInt(stat.getHonor()) > 0;
        iconView.setImageResource(reached ? R.mipmap.avacar_honer_carstat_finished : R.mipmap.avacar_honer_carstat_in_progress);
    }
}
