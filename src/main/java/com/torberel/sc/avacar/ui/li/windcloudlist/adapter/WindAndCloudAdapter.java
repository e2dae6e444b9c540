/*
 * Renders ranking rows. Each row shows position + 1 as the rank, with medal icons for the top
 * three, plus nickname, avatar and the metric chosen by the item's rgType (1 mileage, 2 drive
 * time, 3 score). The metric text gets coloured spans through TextStyler. Rows are recycled
 * through a ViewHolder kept in the view tag. A cover view marks the row whose position equals the
 * item's self-rank minus one.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.li.windcloudlist.NumberFormatter;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;
import com.torberel.sc.avacar.ui.log.TextStyler;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.views.CircleImageView;

import java.util.List;

public class WindAndCloudAdapter extends BaseAdapter {
    private List<WindAndCloudData.DataBean.Bean> items;
    /**
     * Maps an index in the row text to a colour string for TextStyler. One instance serves every
     * row, so each branch clears it before filling it.
     */
    private SparseArray<String> spanColors = new SparseArray<>();


    public WindAndCloudAdapter(List<WindAndCloudData.DataBean.Bean> items) {
        // The list is kept by reference and read by getCount and getView, so it must not be null.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.windandcloud_item, parent, false);

            holder.rankIcon = convertView.findViewById(R.id.mNumPic);
            holder.avatar = convertView.findViewById(R.id.mPic);
            holder.nickname = convertView.findViewById(R.id.mName);
            holder.driveInfo = convertView.findViewById(R.id.drives1);
            holder.rankText = convertView.findViewById(R.id.mNum);
            holder.cover = convertView.findViewById(R.id.mCover);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 显示排名数字（所有条目都要显示）
        holder.rankText.setText(String.valueOf(position + 1));
        // 设置数据
        WindAndCloudData.DataBean.Bean item = items.get(position);
        holder.nickname.setText(item.nickname);
        ImageLoader.load(holder.avatar, item.userIcon, ImageLoader.defaultOption);
        // Any rgType other than 1 to 3 leaves driveInfo and cover as a recycled row left them.
        switch (item.rgType) {
            case 1:
                String mileRank = "";
                if(item.totalMileage==null){
                    mileRank="--";
                }else{
                    // Example: 12.0 gives "12 km".
                    mileRank=NumberFormatter.formatTrimmed(item.totalMileage.floatValue())+" km";
                }


                // 当前用户自己的排名所在行显示遮罩
                if (position == Long.parseLong(item.selfRankMileage) - 1) {
                    holder.cover.setVisibility(View.VISIBLE);
                } else {
                    holder.cover.setVisibility(View.GONE);
                }
                spanColors.clear();
                int mileLen = mileRank.length();
                // len - 4 is the index of the number's last character: 1 in "12 km", 3 in "12.5
                // km", and -2 for "--".
                spanColors.put(mileLen - 4, "#0070E7");
                TextStyler.setColoredText(holder.driveInfo, mileRank, spanColors);
                break;
            case 2:

                String minuteRank = "";
                if (item.totalDriveTime == null) {
                    minuteRank += "" + "-- h";
                    spanColors.clear();
                    int timeLen = minuteRank.length();
                    // "-- h" has length 4, so the key is 1, the second dash.
                    spanColors.put(timeLen - 3, "#0070E7");
                    TextStyler.setColoredText(holder.driveInfo, minuteRank, spanColors);
                } else {
                    int minu = item.totalDriveTime.intValue();
                    // Exactly 60 still shows as minutes. "60 min" has length 6, so the key len - 5
                    // = 1 is its last digit.
                    if (minu <= 60) {
                        minuteRank = minu + " min";
                        spanColors.clear();
                        int timeLen = minuteRank.length();
                        spanColors.put(timeLen - 5, "#0070E7");
                        TextStyler.setColoredText(holder.driveInfo, minuteRank, spanColors);
                    } else if (minu % 60 == 0) {
                        // Whole hours above 60: 120 gives "2 h" with key 0, the hour digit.
                        minuteRank = String.valueOf(minu / 60) + " h";
                        spanColors.clear();
                        int timeLen = minuteRank.length();
                        spanColors.put(timeLen - 3, "#0070E7");
                        TextStyler.setColoredText(holder.driveInfo, minuteRank, spanColors);
                    } else {
                        int h = minu / 60;
                        int m = minu % 60;
                        minuteRank = h + " h " + m + " min";
                        // "2 h 5 min" (length 9) gives keys 0, 2 with an empty colour, and 4; "2 h
                        // 15 min" (length 10) gives 0, 2 and 5.
                        int len = minuteRank.length();
                        int gap, start;
                        // gap lands on the "h", start on the last hour digit and len - 5 on the
                        // last minute digit. The m < 10 test corrects for one-digit or two-digit
                        // minutes; for "12 h 5 min" gap is 3 and start is 1.
                        if (m < 10) {
                            gap = len - 7;
                        } else {
                            gap = len - 8;
                        }
                        start = gap - 2;
                        spanColors.clear();
                        spanColors.put(start, "#0070E7");
                        spanColors.put(gap, "");
                        spanColors.put(len - 5, "#0070E7");
                        TextStyler.setColoredText(holder.driveInfo, minuteRank, spanColors);
                    }
                }

                // 当前用户自己的排名所在行显示遮罩
                if (position == Long.parseLong(item.selfRankDriveTime) - 1) {
                    holder.cover.setVisibility(View.VISIBLE);
                } else {
                    holder.cover.setVisibility(View.GONE);
                }
                break;
            case 3:
                String scoreRank = "";
                // 显示评分
                scoreRank = (item.driveScore==null?"--":item.driveScore.intValue()) + " 分";
                // 当前用户自己的排名所在行显示遮罩
                if (position == Long.parseLong(item.selfRankScore) - 1) {
                    holder.cover.setVisibility(View.VISIBLE);
                } else {
                    holder.cover.setVisibility(View.GONE);
                }
                spanColors.clear();
                int scoreLen = scoreRank.length();
                // len - 3 is the last digit: "87 分" has length 4, so the key is 1.
                spanColors.put(scoreLen - 3, "#0070E7");
                TextStyler.setColoredText(holder.driveInfo, scoreRank, spanColors);
                break;
        }

        // 设置排名样式
        switch (position) {
            case 0:
                holder.rankIcon.setImageResource(R.mipmap.num1);
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.rankIcon.setImageResource(R.mipmap.num2);
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.rankIcon.setImageResource(R.mipmap.num3);
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.INVISIBLE);
                break;
            default:
                holder.rankIcon.setVisibility(View.INVISIBLE);
                holder.rankText.setVisibility(View.VISIBLE);
                break;
        }

        return convertView;
    }

    /**
     * Caches the row's child views in the tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private ImageView rankIcon;        // 1-3名图标
        private TextView rankText;         // >3名数字
        private CircleImageView avatar;
        private TextView nickname;
        private TextView driveInfo;        // 文字信息展示
        private View cover;
    }
}
