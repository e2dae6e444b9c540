/*
 * Lists the problems a user can report and marks one row as chosen. getView swaps each row's icon
 * between the chosen and not-chosen images by comparing its position with selectedPosition, which
 * the caller reads and sets.
 */
package com.torberel.sc.avacar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.entity.ReportProblemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for problem reporting selection.
 * <p>
 * This adapter displays a list of problems that users can report and
 * marks the currently selected entry.
 * </p>
 *
 *@see ReportProblemEntity
 */
public class ReportProblemAdapter extends BaseAdapter {

    private List<ReportProblemEntity> problems = new ArrayList<ReportProblemEntity>();
    /**
     * Starts at 0, so the first row shows as chosen until the caller sets another index.
     */
    private int selectedPosition = 0;
    private Context context;

    public ReportProblemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Gets the currently selected problem position.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Sets the currently selected problem position.
     */
    public void setSelectedPosition(int selectedPosition) {
        // This only stores the index; rows change on their next getView, for example after
        // notifyDataSetChanged().
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return problems.size();
    }

    @Override
    public Object getItem(int position) {
        return problems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView carries its holder as its tag, so findViewById runs only once for
        // each inflated row.
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.report_problem_list_item, null);

            holder.checkIcon = convertView.findViewById(R.id.iv_open);
            holder.titleText = convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReportProblemEntity reportProblemEntity = this.problems.get(position);

        holder.titleText.setText(reportProblemEntity.getTitle());
        // An index outside 0 to getCount() - 1, such as -1, leaves every row unchosen.
        if (selectedPosition == position) {
            holder.checkIcon.setBackgroundResource(R.mipmap.avacar_report_choose);
        } else {
            holder.checkIcon.setBackgroundResource(R.mipmap.avacar_report_not_choose);
        }

        return convertView;
    }


    /**
     * view holder control of listView
     */
    private final class ViewHolder {

        // 图标
        private ImageView checkIcon;

        // 标题
        private TextView titleText;


    }

    public List<ReportProblemEntity> getProblems() {
        return problems;
    }

    public void setProblems(List<ReportProblemEntity> problems) {
        // Keeps the caller's list itself, so later changes to it show up on the next redraw.
        this.problems = problems;
    }


}
