/*
 * Shows the outcome of a booking request from intent extras: the dealer's name, address, date,
 * time and phone, plus a success or failure state chosen by the "bookResult" extra. On "bookSuc"
 * it closes the two earlier booking screens through ActivityTracker, so back navigation cannot
 * return to them. On "bookFail" it switches the icon, title, colour and button text to the failure
 * style and shows the error description. Any other value keeps the layout defaults, and the finish
 * button only closes this screen.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.ActivityTracker;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.Utils2;

/**
 * Class: BookResultActivity
 * 功能说明: 预约结果界面
 */
public class BookResultActivity extends BaseLocationActivity implements View.OnClickListener {
    
    //从上一界面传递过来的预约数据字段
    private String dealerName;
    private String dealerPlace;
    private String dealerDate;
    private String dealerTime;
    private String dealerTel;
    private String bookResult;
    private String resultDes;
    
    //视图相关
    private LinearLayout rootLayout;
    private LinearLayout finishLayout;
    private TextView stationView;
    private TextView placeView;
    private TextView dateView;
    private TextView timeView;
    private TextView phoneView;
    private TextView resultView;
    private ImageView result_iconView;
    private TextView resultDesView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookresult;
    }//设置显示布局ID Resource

    @Override
    public void initViews(Bundle savedInstanceState) {
        //基本控件的初始化
        rootLayout = (LinearLayout) findViewById(R.id.layout_booksuc);
        // initTitleBar looks up the title inside rootLayout, so rootLayout must be assigned first.
        initTitleBar();
        finishLayout = (LinearLayout) findViewById(R.id.layout_book_finish);
        finishLayout.setOnClickListener(this);
        stationView = (TextView) findViewById(R.id.book_suc_4s);
        placeView = (TextView) findViewById(R.id.book_suc_place);
        dateView = (TextView) findViewById(R.id.book_suc_date);
        timeView = (TextView) findViewById(R.id.book_suc_time);
        phoneView = (TextView) findViewById(R.id.book_suc_phone);
        resultView = (TextView) findViewById(R.id.tv_book_result);
        resultDesView=(TextView)findViewById(R.id.tv_book_result_des);
        result_iconView=(ImageView)findViewById(R.id.iv_book_result);
        Intent intent = getIntent();
        bookResult= intent.getStringExtra("bookResult");
        //经销商及预约相关的字段信息
        dealerName = intent.getStringExtra("bookDealerName");
        dealerPlace = intent.getStringExtra("bookDealerPlace");
        dealerDate = intent.getStringExtra("bookDealerDate");
        dealerTime = intent.getStringExtra("bookDealerTime");
        dealerTel = intent.getStringExtra("bookDealerTel");
        //根据预约结果设置显示
        if("bookSuc".equals(bookResult)){
            result_iconView.setImageResource(R.mipmap.booksuc_icon);
            //到此预约成功后可以关闭预约相关之前界面，使之不可返回
            ActivityTracker.finishActivity(BookOnlineFirstActivity.class);
            ActivityTracker.finishActivity(BookOnlineActivity2.class);
        }else if("bookFail".equals(bookResult)){
            ((TextView)findViewById(R.id.tv_retry)).setText(R.string.retry);
            // The description is read only in the failure case, since only that branch displays
            // it.
            resultDes=intent.getStringExtra("bookResultDes");
            result_iconView.setImageResource(R.mipmap.bookfail_icon);
            resultView.setText("预约失败");
            resultView.setTextColor(getResources().getColor(R.color.book_fail));
            // The description view is hidden when the text contains the timeout phrase; otherwise,
            // including when it is empty, the text is shown as received.
            if(!Utils2.isEmpty(resultDes)&&resultDes.contains("请求超时")) {
                resultDesView.setVisibility(View.GONE);
            }else{
                resultDesView.setText(resultDes);
            }
        }
        // The dealer fields are filled for both outcomes and for any other bookResult value.
        stationView.setText(dealerName);
        placeView.setText(dealerPlace);
        dateView.setText(dealerDate);
        timeView.setText(dealerTime);
        phoneView.setText(dealerTel);
    }
    //头部title显示
    public void initTitleBar(){
        TextView titleTextView = (TextView) rootLayout.findViewById(R.id.tv_title);
        titleTextView.setText(R.string.service_book_result);
    }
    //详细结果界面的按钮控件的监听相关部分
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_book_finish:
                finish();
                break;
        }
    }
}
