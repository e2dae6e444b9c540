/*
 * Fetches the list of booking packages from ServiceApi on the IO scheduler, then on the main
 * thread stores it and binds it to a ListView through an inner adapter. Tapping a row flips that
 * package's open flag and refreshes the list, which expands or collapses its description. The
 * request's Disposable is disposed in onDestroy, so results stop being delivered once the screen
 * is gone.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.resp.RespBookPackage;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.NetworkErrorHandler;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 查看车的服务项
 */
public class ServiceItemActivity extends BaseLocationActivity implements View.OnClickListener {

    private LinearLayout layout;
    private ListView listView;
    private PackageAdapter adapter;

    /**
     * Starts empty and is replaced by the server list on success. The adapter holds the same list
     * object, so the open flags set by the click listener are the ones getView reads.
     */
    private List<RespBookPackage.DataBean> packageList = new ArrayList<>();

    private Disposable packageDisposable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_serviceitem;
    }

    @Override
    public void initViews(Bundle bundle) {
        layout = findViewById(R.id.layout_serviceitem);
        listView = findViewById(R.id.listview_serviceitems);
        // Runs after both views are found, since it uses layout and listView.
        initTitleBar();
        loadServiceItems();
    }

    public void initTitleBar() {

        TextView tvBack = layout.findViewById(R.id.tv_left);
        TextView title = layout.findViewById(R.id.tv_title);
        title.setText(R.string.service_book_servicedetail);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(v -> finish());

        listView.requestDisallowInterceptTouchEvent(true);
        // Rows exist only after a successful load has set the adapter, so adapter is non-null
        // here. For example, tapping a closed row 2 opens it, and getView then shows its detail.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (packageList.get(position).isOpen()) {
                packageList.get(position).setOpen(false);
            } else {
                packageList.get(position).setOpen(true);
            }
            adapter.notifyDataSetChanged();
        });

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Disposing keeps a pending response from reaching listView and adapter after the activity
        // is destroyed.
        if (packageDisposable != null) {
            packageDisposable.dispose();
        }
        super.onDestroy();
    }

    public void loadServiceItems(){
        //服务套餐列表
        packageDisposable = RetrofitClient.getInstance().createService(ServiceApi.class)
                .getBookingPackages()
                .subscribeOn(Schedulers.io())       //事件发送在IO线程
                .observeOn(AndroidSchedulers.mainThread())    //事件接收在主线程
                .subscribe(rbp -> {
                    // A success with null data falls to the error branch, which passes the error
                    // code to ResponseErrorHandler and leaves the list unchanged.
                    if (rbp.isSuccess() && rbp.getData() != null) {     //成功
                        packageList = rbp.getData();
                        // A new adapter is created on each successful load and given the response
                        // list by reference.
                        adapter = new PackageAdapter(context);
                        adapter.setData(packageList);
                        listView.setAdapter(adapter);

                    } else {                         //失败
                        ResponseErrorHandler.handleErrorCode(rbp.getErrorCode());
                    }
                }, e -> {                               //网络错误
                    // Transport failures go to NetworkErrorHandler, and the list stays as it was.
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                });
    }

    private class PackageAdapter extends BaseAdapter {

        Context context;
        List<RespBookPackage.DataBean> dataList = new ArrayList<>();

        private PackageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row inflates the layout and caches its views in a
            // ViewHolder tag, and a reused row reads them back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_service_item, null);
                viewHolder.iconView = convertView.findViewById(R.id.iv_itemicon);
                viewHolder.titleView = convertView.findViewById(R.id.tv_itemtitle);
                viewHolder.fitView = convertView.findViewById(R.id.tv_itemfit);
                viewHolder.arrowView = convertView.findViewById(R.id.iv_itemopen);
                viewHolder.detailView = convertView.findViewById(R.id.tv_item_detail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Icons alternate by position: rows 0, 2 and 4 get the blue icon, and rows 1 and 3 get
            // the red one.
            if (position % 2 == 0) {
                viewHolder.iconView.setImageResource(R.mipmap.service_item_blue);
            } else {
                viewHolder.iconView.setImageResource(R.mipmap.service_item_red);
            }

            viewHolder.titleView.setText(dataList.get(position).getPackageName());
            viewHolder.fitView.setText(dataList.get(position).getPackageTitle());

            StringBuilder stringBuilder = new StringBuilder();
            // Each description line is wrapped in newlines, so ["A", "B"] becomes "\nA\n\nB\n",
            // and an empty list gives empty detail text.
            for (int i = 0; i < dataList.get(position).getPackageDesc().size(); i++) {
                stringBuilder.append("\n").append((String) dataList.get(position).getPackageDesc().get(i)).append("\n");
            }
            viewHolder.detailView.setText(stringBuilder.toString());

            // The open flag sets both the arrow image and whether the detail text is shown, so a
            // toggle in the click listener takes effect on the next notifyDataSetChanged.
            if (dataList.get(position).isOpen()) {
                viewHolder.arrowView.setBackgroundResource(R.mipmap.service_item_arrowup);
                viewHolder.detailView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrowView.setBackgroundResource(R.mipmap.service_item_arrowdown);
                viewHolder.detailView.setVisibility(View.GONE);
            }
            return convertView;
        }

        private void setData(List<RespBookPackage.DataBean> dataList) {
            // Stores the caller's list itself, not a copy.
            this.dataList = dataList;
        }
    }


    /**
     * Caches the five row views found once per inflated row.
     */
    private final class ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView fitView;
        private ImageView arrowView;
        private TextView detailView;
    }
}
