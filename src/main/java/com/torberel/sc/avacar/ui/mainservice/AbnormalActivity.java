/*
 * Shows the vehicle faults currently reported by the diagnostic data as an expandable list.
 * initViews finds the views and calls setupListeners, which sets up the header, registers the row
 * toggle and then calls loadFaults once. loadFaults turns the copied code-to-count map from
 * UdsDataManager into FaultEntity objects through queryFaults and hands them to a new
 * FaultListAdapter. The faults field is shared by the adapter setup and the click handler, so taps
 * index the list built by the last load.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.adapter.FaultListAdapter;
import com.torberel.sc.avacar.connectivity.helper.DeviceFaultHelper;
import com.torberel.sc.avacar.connectivity.uds.UdsDataManager;
import com.torberel.sc.avacar.net.entity.FaultEntity;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class: AbnormalActivity
 * 功能说明:服务tab-异常信息界面
 */
public class AbnormalActivity extends BaseLocationActivity implements View.OnClickListener{
    //视图相关
    private LinearLayout rootLayout;
    private ListView faultListView;
    private FaultListAdapter faultAdapter;
    private List<FaultEntity> faults = new ArrayList<FaultEntity>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_abnormal;
    }


    //初始化控件及相关操作
    @Override
    public void initViews(Bundle savedInstanceState) {
        rootLayout = (LinearLayout) findViewById(R.id.layout_abnormal);
        faultListView = (ListView) findViewById(R.id.listview_abnormal);
        setupListeners();
    }

    //设置控件监听
    public void setupListeners(){

        TextView leftTextView = (TextView) rootLayout.findViewById(R.id.tv_left);
        TextView titleTextView = (TextView) rootLayout.findViewById(R.id.tv_title);
        //头部视图设置
        titleTextView.setText(R.string.service_abnormal_list);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener((View v) -> finish());

        //点击子项时展开或收起该故障项
        faultListView.requestDisallowInterceptTouchEvent(true);
        // Tapping a row flips that fault's open flag and asks the adapter to redraw, so the row
        // expands or collapses; position indexes faults, which loadFaults has filled before any
        // row exists to tap.
        faultListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (faults.get(position).isOpen()) {
                faults.get(position).setOpen(false);
            } else {
                faults.get(position).setOpen(true);
            }
            faultAdapter.notifyDataSetChanged();
        });

        //首次进入执行一次异常项点查询
        loadFaults();
    }

    @Override
    public void onClick(View v) {
    }

    //加载异常故障项数据到列表中
    public void loadFaults(){
        // Each call replaces both the list and the adapter, so the view shows a fresh snapshot
        // rather than an updated one.
        faults = queryFaults();
        faultAdapter = new FaultListAdapter(context);
        faultAdapter.setFaults(faults);
        faultListView.setAdapter(faultAdapter);
    }

    /**查询当前符合的异常项点，调用DeviceFaultHelper获取对应的故障实体*/
    private List<FaultEntity> queryFaults() {
        List<FaultEntity> faultEntities = new ArrayList<FaultEntity>();
        Map<Integer, Integer> carFaults = UdsDataManager.INSTANCE.getCopiedValues();
        for (Map.Entry<Integer, Integer> entry : carFaults.entrySet()) {
            // Only codes with a count of at least one are active: for {0x10=0, 0x20=2} only 0x20
            // is looked up, and codes DeviceFaultHelper returns no entity for are skipped.
            if(entry.getValue() >=1){
                FaultEntity f = DeviceFaultHelper.getFaultEntity(entry.getKey());
                if (f != null) faultEntities.add(f);
            }
        }
        return faultEntities;
    }
}
