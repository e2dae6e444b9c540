/*
 * Binds gold change records to item_mygold rows. The record's goldType picks the direction and its
 * changeType picks the reason. Together they choose the title, a message built from the formatted
 * change time plus a reason string, and a signed amount in goldNumRight. The items list is shared
 * with GoldInfoFragment, which appends pages to it and then calls notifyDataSetChanged.
 */
package com.torberel.sc.avacar.ui.li.mygoldinfo.goldlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.entity.resp.RespMyGold;
import com.torberel.sc.avacar.util.DateFormatUtil;

import java.util.List;

/**
 * 积分明细列表适配器（增加和减少分成两个page(GoldInfoFragment中））
 */
public class GoldInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held by reference, not copied; appends made by the owning fragment show up after
     * it notifies the adapter.
     */
    private List<RespMyGold.DataBeanXX.DataBeanX.DataBean> items;

    GoldInfoAdapter(List<RespMyGold.DataBeanXX.DataBeanX.DataBean> items) {
        this.items = items;
    }

    @Override
    public GoldInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mygold, parent, false);
        return new GoldInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates GoldInfoViewHolder.
        bindHolder((GoldInfoViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class GoldInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView title, msg, goldNum, goldNumRight, gold;

        public GoldInfoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            msg = itemView.findViewById(R.id.msg);
            goldNum = itemView.findViewById(R.id.goldNum);
            goldNumRight = itemView.findViewById(R.id.goldNumRight);
            gold = itemView.findViewById(R.id.gold);
        }
    }

    public void bindHolder(final GoldInfoViewHolder holder, int position) {
        // Any view of the row gives the context needed to read the string resources.
        final Context context = holder.goldNum.getContext();
        RespMyGold.DataBeanXX.DataBeanX.DataBean item = items.get(position);
        bindItem(holder, context, item);
    }

    /**
     * Only three goldType/changeType pairs write text: 0/1 for sign-in, 0/2 for an activity
     * reward, and 1/1 for an activity payment. Any other pair leaves the holder's texts as they
     * were.
     */
    private void bindItem(GoldInfoViewHolder holder, Context context, RespMyGold.DataBeanXX.DataBeanX.DataBean item) {
        if (item.goldType == 0) {// 增加
            holder.gold.setVisibility(View.GONE);
            if (item.changeType == 1) {// 签到
                // A missing sign-in count is shown as 0 instead of "null".
                Integer signNum = item.signInNum == null ? 0 : item.signInNum;
                String changeTime = DateFormatUtil.formatDateCn(item.changeTime);
                holder.title.setText(context.getString(R.string.sign));
                // The bysign string is used as a format pattern with one argument. For a count of
                // 5, "5" is placed into it, and the result follows the date after a space.
                changeTime += " " + String.format(context.getString(R.string.bysign), String.valueOf(signNum));
                holder.msg.setText(changeTime);
                // The same variable is reused for the amount, so changeNum 10 is shown as "+10".
                changeTime = "+" + item.changeNum;
                holder.goldNumRight.setText(changeTime);
            } else if (item.changeType == 2) {// 参加活动获得
                holder.title.setText(context.getString(R.string.activity));
                String changeTime = DateFormatUtil.formatDateCn(item.changeTime);
                changeTime += (" " + context.getString(R.string.in_by_activity));
                holder.msg.setText(changeTime);
                changeTime = "+" + item.changeNum;
                holder.goldNumRight.setText(changeTime);
            }
        } else if (item.goldType == 1) {// 支出
            holder.gold.setVisibility(View.GONE);
            if (item.changeType == 1) {// 参加活动支付
                holder.title.setText(context.getString(R.string.joinactivity));
                String changeTime = DateFormatUtil.formatDateCn(item.changeTime);
                changeTime = changeTime + " " + context.getString(R.string.out_by_activity);
                holder.msg.setText(changeTime);
                // Outgoing changes get a leading minus, so changeNum 10 is shown as "-10".
                changeTime = "-" + item.changeNum;
                holder.goldNumRight.setText(changeTime);
            }
        }
    }
}
