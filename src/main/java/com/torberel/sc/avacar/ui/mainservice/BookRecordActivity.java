/*
 * Lists the owner's service bookings for one year-month and lets still-open bookings be cancelled.
 * initRecyclerView sets the header and list, sets sdate to the current month and calls
 * loadBookRecords, which requests the list for sdate and installs a new RecordAdapter. Picking a
 * month from the tv_book_month picker rebuilds sdate through loadDataByPick and reloads. Tapping
 * cancel on a row opens the confirm dialog, whose yes button calls cancelBooking, which reloads on
 * success. The entries field is the data that both the request callback and the adapter's binding
 * read.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.timepikerlibrary.TimePicker;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.req.ReqBookCancel;
import com.torberel.sc.avacar.net.entity.resp.RespBookList;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: BookRecordActivity
 * 功能说明: 预约记录界面 显示车主的预约记录
 */
public class BookRecordActivity extends BaseLocationActivity implements View.OnClickListener {

    //layout_bookrecord 视图相关
    private LinearLayout rootLayout;
    private XRecyclerView recordList;
    private LinearLayoutManager linearLayoutManager;
    private RecordAdapter itemAdapter;
    private TextView yearMonthTxtView;
    private TextView emptyView;
    private RelativeLayout rl_cancle;
    //预约记录查询数据集
    private List<RespBookList.DataBean> entries=new ArrayList<>();
    //查询用的年月，格式为 年-月
    private String sdate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookrecord;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        //控件初始化
        rootLayout = (LinearLayout) findViewById(R.id.layout_bookrecord);
        emptyView = (TextView) findViewById(R.id.book_record_empty);
        yearMonthTxtView = (TextView) findViewById(R.id.tv_book_month);
        rl_cancle = (RelativeLayout) findViewById(R.id.rl_cancle);
        yearMonthTxtView.setOnClickListener(this);
        recordList = (XRecyclerView) findViewById(R.id.bookrecord_list);
        initRecyclerView();
    }
    /**
     * 启动预约记录界面，startNewTask为true时在新任务中启动
     */
    public static void start(Context context, boolean startNewTask) {
        // Pass true when the context is not an Activity, since starting an activity from such a
        // context needs FLAG_ACTIVITY_NEW_TASK.
        Intent starter = new Intent(context, BookRecordActivity.class);
        if (startNewTask) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    //预约记录标题栏头部设置及列表初始化
    public void initRecyclerView(){
        TextView leftTextView = (TextView) rootLayout.findViewById(R.id.tv_left);
        TextView titleTextView = (TextView) rootLayout.findViewById(R.id.tv_title);
        titleTextView.setText(R.string.service_book_record);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener((View v) -> finish());
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(linearLayoutManager);
        // 设置是否可以下拉刷新
        recordList.setPullRefreshEnabled(false);
        // 设置是否可以上拉加载
        recordList.setLoadingMoreEnabled(false);
        // The label gets the display format while sdate gets the dashed form sent to the server;
        // both describe the current month.
        yearMonthTxtView.setText(DateFormatUtil.formatCurrentYearMonth());
        sdate = DateFormatUtil.formatCurrentYearMonthDash();
        loadBookRecords();
    }

    /**
     * 加载所选年月的预约记录列表，根据请求反馈重新设置显示的预约数据
     */
    public void loadBookRecords(){
        ServiceApi service = RetrofitClient.getInstance().createService(ServiceApi.class);
        service.getBookingList(sdate).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((response) -> {
            if (response.isSuccess() && response.getData() != null) {
                // Both branches replace entries and the adapter and differ only in showing the
                // list or the empty-state text; a success flag with null data goes to the error
                // handler instead.
                if(response.getData().size()>0) {
                    emptyView.setVisibility(View.GONE);
                    recordList.setVisibility(View.VISIBLE);
                    // Clearing before reassigning empties the old list object, which the previous
                    // adapter also holds, before entries points at the response list.
                    entries.clear();
                    entries=response.getData();
                    itemAdapter = new RecordAdapter(BookRecordActivity.this, entries);
                    recordList.setAdapter(itemAdapter);
                }else if(response.getData().size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                    recordList.setVisibility(View.GONE);
                    entries.clear();
                    entries=response.getData();
                    itemAdapter = new RecordAdapter(BookRecordActivity.this, entries);
                    recordList.setAdapter(itemAdapter);
                }
            } else {
                ResponseErrorHandler.handleErrorCode(response.getErrorCode());
            }
        }, (Throwable t) -> {
            t.printStackTrace();
            NetworkErrorHandler.handleNetworkError(t);
        });
    }

    /**
     * 取消某个预约记录的请求方法，成功后重新加载列表
     */
    public void cancelBooking(final String bookid){

        ServiceApi service = RetrofitClient.getInstance().createService(ServiceApi.class);
        service.cancelBooking(new ReqBookCancel(bookid)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((response) -> {
            // On success the list is reloaded for the same sdate, so the cancelled booking shows
            // its new status.
            if (response.isSuccess()) {
                ToastUtils.showToast("取消成功");
                loadBookRecords();
            } else {
                ResponseErrorHandler.handleErrorCode(response.getResultCode());
            }
        }, (Throwable error) -> {
            error.printStackTrace();
            NetworkErrorHandler.handleNetworkError(error);
        });
    }

    //控件相关的点击监听事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_book_month:
                showMonthPicker();
                break;
        }
    }

    //系统按键的监听及相对应处理，如果是返回键，结束当前界面，销毁当前界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    //弹出是否取消预约的确认框
    @Override
    public void showGpsDialog(final String bookid) {
        // The dialog cannot be dismissed by back or by touching outside, so the user must pick yes
        // or no, and only yes sends the cancel request for bookid.
        AlertDialog.Builder dialog = new AlertDialog.Builder(BookRecordActivity.this);
        dialog.setMessage("是否取消预约");
        dialog.setNegativeButton("否", (DialogInterface dialog1, int which) -> {
            dialog1.dismiss();
        });
        dialog.setPositiveButton("是", (DialogInterface dialog12, int which) -> {
            cancelBooking(bookid);
            dialog12.dismiss();
        });
        AlertDialog dialog3 = dialog.create();
        dialog3.setCancelable(false);
        dialog3.show();
    }

    /**
        * 弹出年月选择框，选择后按所选年月重新查询
        */
    protected void showMonthPicker() {
        // The picked month is shown at once, then loadDataByPick rebuilds sdate; any exception
        // there is only logged, leaving sdate at its previous month with no reload.
        TimePicker.showDatePickerInRange(this, true, (timeStamp,view)->{
            String yearMonth = DateFormatUtil.formatYearMonth(timeStamp);
            yearMonthTxtView.setText(yearMonth);
            try{
                loadDataByPick(timeStamp);
            }catch (Exception e) {
                Logger.d("Exception","BookRecordActivity--loadDataByPick");
            }
        });
    }

    //将所选时间转换为 年-月 格式后重新查询
    private void loadDataByPick(long timeStamp){
        String yearMonth = DateFormatUtil.formatYearMonth(timeStamp);
        // Drops the last character of the formatted text and splits on the year character, joining
        // the two parts with a dash; the text must contain the year character, or yearMonths[1]
        // throws.
        String yearMonth1=yearMonth.substring(0,yearMonth.length()-1);
        String[] yearMonths=yearMonth1.split("年");
        sdate= yearMonths[0]+"-"+yearMonths[1];
        //按所选年月重新查询
        loadBookRecords();
        //日志打印所选年月
        Logger.d("loadDataByPick", yearMonth);
        //日志打印查询用的年月
        Logger.d("loadDataByPick",yearMonth1.split("年")[0]+"-"+yearMonth1.split("年")[1]);
    }

    private class RecordViewHolder extends RecyclerView.ViewHolder{

        private TextView station;
        private TextView date;
        private TextView time;
        private TextView type;
        private TextView state;
        private TextView tv_cancle;
        private RelativeLayout rl_cancle;

        private RecordViewHolder(View itemView) {
            super(itemView);
            station = (TextView) itemView.findViewById(R.id.record_item_4s);
            date = (TextView) itemView.findViewById(R.id.record_item_date);
            time = (TextView) itemView.findViewById(R.id.record_item_time);
            type = (TextView) itemView.findViewById(R.id.record_item_type);
            state = (TextView) itemView.findViewById(R.id.record_item_state);
            tv_cancle = (TextView) itemView.findViewById(R.id.tv_cancel_book);
            rl_cancle=(RelativeLayout)itemView.findViewById(R.id.rl_cancle);
        }
    }

    /**
     * Binds rows from the activity's entries by position while getItemCount uses the list it was
     * built with; each load builds the adapter from the current entries, so the two refer to the
     * same list.
     */
    private class RecordAdapter extends RecyclerView.Adapter{

        private Context context;
        private LayoutInflater inflater;
        private List<RespBookList.DataBean> brList;

        private RecordAdapter(Context context, List<RespBookList.DataBean> data) {
            this.context = context;
            this.brList = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RecordViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null == brList) ? 0 : brList.size();
        }

        public RecordViewHolder inflateItem(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_record_item, parent, false);
            return new RecordViewHolder(view);
        }

        public void bindItem(RecordViewHolder viewHolder, int position) {
            viewHolder.station.setText(entries.get(position).getDealerName());//设置预约的4S店
            viewHolder.date.setText(DateFormatUtil.formatDate(entries.get(position).getAppointTime()));//设置到店日期
            viewHolder.time.setText(DateFormatUtil.formatTime(entries.get(position).getAppointTime()));//设置到店时间

            // Type 1 shows maintenance and type 2 repair; other values set no text.
            if(1==entries.get(position).getAppointType()){
                viewHolder.type.setText("车辆保养");//预约类型是车辆保养
            }else if(2==entries.get(position).getAppointType()){
                viewHolder.type.setText("车辆维修");
            }
            // Only status 1 (booked) gets a visible cancel row and a listener that opens the
            // confirmation with that row's order number; statuses 2, 3 and 4 hide the row.
            if (1 == entries.get(position).getAppointStatus()) {
                viewHolder.state.setText("已预约");
                viewHolder.rl_cancle.setVisibility(View.VISIBLE);//已预约的项才有取消功能
                viewHolder.tv_cancle.setOnClickListener(view -> {
                    //取消某个预约的实现逻辑
                    showGpsDialog(entries.get(position).getOrderNo());
                });
            } else if(2==entries.get(position).getAppointStatus()){
                viewHolder.state.setText("已进站");
                viewHolder.rl_cancle.setVisibility(View.GONE);//已进站不需要取消功能
            }else if(3==entries.get(position).getAppointStatus()){
                viewHolder.state.setText("未履约");
                viewHolder.rl_cancle.setVisibility(View.GONE);
            }else if(4==entries.get(position).getAppointStatus()){
                viewHolder.state.setText("已取消");
                //已取消的预约不显示取消功能
                viewHolder.rl_cancle.setVisibility(View.GONE);
            }


        }
    }

}
