package com.torberel.sc.avacar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.entity.FaultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for fault code list display.
 * <p>
 * This adapter displays a list of vehicle fault codes with severity levels
 * and detailed descriptions. It handles the display of:
 * </p>
 * <ul>
 *   <li>Fault codes and descriptions</li>
 *   <li>Severity levels (Red: Critical, Yellow: Warning)</li>
 *   <li>Expandable/collapsible detail views</li>
 *   <li>Indexed list items</li>
 * </ul>
 *
 *@see FaultEntity
 */
public class FaultListAdapter extends BaseAdapter {

    /**
     * Starts empty. setFaults stores the caller's list itself, not a copy, and the list must not
     * be null because getCount calls size() on it.
     */
    private List<FaultEntity> faults = new ArrayList<>();
    private Context context;

    /**
     * Constructor for fault list adapter.
     *
     * @param context the application context
     */
    public FaultListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the number of faults in the list.
     *
     * @return the fault count
     */
    @Override
    public int getCount() {
        return faults.size();
    }

    /**
     * Returns the fault entity at the specified position.
     *
     * @param position the position
     * @return the fault entity
     */
    @Override
    public Object getItem(int position) {
        return faults.get(position);
    }

    /**
     * Returns the position as ID.
     *
     * @param position the position
     * @return the position
     */
    @Override
    public long getItemId(int position) {
        // The ID is the position, so it does not follow an entity when the list is reordered.
        return position;
    }

    /**
     * Gets the view for a fault list item.
     * <p>
     * Displays fault information including indexed number, title, description,
     * and severity level. Supports expand/collapse toggle.
     * </p>
     *
     * @param position the position of the item
     * @param convertView the view that can be reused
     * @param parent the parent view
     * @return the view for the fault item
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end of the list are not bound, and the passed-in view is returned
        // unchanged.
        if (position < faults.size()) {
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fault_list_item, null);

                holder.containerView = convertView.findViewById(R.id.vcontainer);
                holder.backgroundImage = convertView.findViewById(R.id.iv_bg);
                holder.openIcon = convertView.findViewById(R.id.iv_open);
                holder.indexText = convertView.findViewById(R.id.tv_index);
                holder.titleText = convertView.findViewById(R.id.tv_title);
                holder.descText = convertView.findViewById(R.id.tv_desc);
                holder.levelText = convertView.findViewById(R.id.tv_level);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FaultEntity faultEntity = this.faults.get(position);

            // The shown index is 1-based: position 0 displays "1".
            holder.indexText.setText((position + 1) + "");
            holder.titleText.setText(faultEntity.getTitle());
            holder.descText.setText(faultEntity.getDesc());
            // Both branches set the icon, background and description visibility, so a recycled row
            // never keeps another item's expanded state.
            if (faultEntity.isOpen()) {
                holder.openIcon.setBackgroundResource(R.mipmap.fault_close);
                holder.containerView.setBackgroundResource(R.mipmap.fault_item_close);
                holder.descText.setVisibility(View.VISIBLE);
            } else {
                holder.openIcon.setBackgroundResource(R.mipmap.fault_open);
                holder.containerView.setBackgroundResource(R.mipmap.fault_item_close);
                holder.descText.setVisibility(View.GONE);
            }

            // Only level 1 gets the red text. Every other value, including 0 and 2, is shown with
            // the orange colour and the yellow label.
            if (faultEntity.getLevel() == 1) {
                holder.levelText.setTextColor(ContextCompat.getColor(context, R.color.serviceRedColor));
                holder.levelText.setText(context.getString(R.string.fault_levt_red));
            } else {
                holder.levelText.setTextColor(ContextCompat.getColor(context, R.color.serviceOrangeColor));
                holder.levelText.setText(context.getString(R.string.fault_levt_yellow));
            }
        }
        return convertView;
    }

    /**
     * view holder control of listView
     */
    private final class ViewHolder {
        //组容器
        private View containerView;
        // 背景
        private ImageView backgroundImage;
        // 图标
        private ImageView openIcon;
        // 序标
        private TextView indexText;
        // 标题
        private TextView titleText;
        // 描述
        private TextView descText;
        // 等级
        private TextView levelText;
    }

    /**
     * Gets the list of faults.
     *
     * @return the faults list
     */
    public List<FaultEntity> getFaults() {
        return faults;
    }

    /**
     * Sets the list of faults to display.
     *
     * @param faults the faults list
     */
    public void setFaults(List<FaultEntity> faults) {
        this.faults = faults;
    }


}
