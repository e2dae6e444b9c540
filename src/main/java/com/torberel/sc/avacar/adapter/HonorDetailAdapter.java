/*
 * Shows a list of honor records, each one a row in one of five sections: a top banner, an
 * in-progress honor with a progress bar, a year header, a finished honor, or a "no more" footer.
 * getView builds or reuses a DetailViewHolder and then calls bindDetail. bindDetail chooses the
 * visible section from the item type and then calls bindHonerDetail, which fills the texts and
 * icons from the honor type. The list comes from setDetails, which filters it first. Share taps go
 * to the OnItemShareListener that the caller sets.
 */
package com.torberel.sc.avacar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.table.greendao.model.HonerDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for honor/achievement detail display.
 * <p>
 * This adapter displays achievements including:
 * </p>
 * <ul>
 *   <li>Achievement name and progress bar</li>
 *   <li>Completion date</li>
 *   <li>Completed achievements grouped by year</li>
 *   <li>Share functionality for achievements</li>
 * </ul>
 *
 *@see HonerDetail
 */
public class HonorDetailAdapter extends BaseAdapter {

    /**
     * getView and getCount read this list; once setDetails has run, it is the same object as
     * filteredDetails.
     */
    List<HonerDetail> details = new ArrayList<HonerDetail>();
    private int selectedIndex = -1;
    /**
     * Every call to setDetails clears and refills this one list, so a list obtained earlier from
     * getDetails() changes along with it.
     */
    private List<HonerDetail> filteredDetails = new ArrayList<HonerDetail>();
    Context context;

    public HonorDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Returns 0 until setDetails has been called, because the list starts out empty.
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView carries its DetailViewHolder as its tag, so findViewById runs
        // only once for each inflated row.
        DetailViewHolder holder = null;
        if (null == convertView) {
            holder = new DetailViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.honer_detail_list_item, null);


            holder.topBanner = convertView.findViewById(R.id.rl_top_banner);
            //正在进行
            holder.currentLayout = convertView.findViewById(R.id.rl_current);
            holder.currentDateText = convertView.findViewById(R.id.tv_honer_cur_date);
            holder.currentIcon = convertView.findViewById(R.id.iv_honer_cur_icon);
            holder.currentTitle = convertView.findViewById(R.id.tv_cur_title);
            holder.currentProgressTitle=convertView.findViewById(R.id.tv_cur_progress_title);
            holder.currentDesc = convertView.findViewById(R.id.tv_cur_desc);
            holder.currentShareView = convertView.findViewById(R.id.rl_honer_cur_share);

            holder.progressText = convertView.findViewById(R.id.tv_progress);
            holder.progressBar = convertView.findViewById(R.id.iv_progress);
            holder.progressFull = convertView.findViewById(R.id.iv_progress_full);


            //已完成年份
            holder.finishedYearLayout = convertView.findViewById(R.id.rl_finished_year);
            holder.yearText = convertView.findViewById(R.id.tv_honer_year);
            holder.yearIcon = convertView.findViewById(R.id.iv_honer_year_icon);

            //已完成
            holder.finishedLayout = convertView.findViewById(R.id.rl_finished);
            holder.finishedDateText = convertView.findViewById(R.id.tv_honer_finished_date);
            holder.finishedIcon = convertView.findViewById(R.id.iv_honer_finished_icon);
            holder.finishedTitle = convertView.findViewById(R.id.tv_finished_title);
            holder.finishedDesc = convertView.findViewById(R.id.tv_finished_desc);
            holder.finishedShareView = convertView.findViewById(R.id.rl_finished_share);
            //no more
            holder.noMoreView = convertView.findViewById(R.id.rl_no_more);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        // position must be below getCount(); get throws for any index outside the filtered list.
        HonerDetail detail = details.get(position);
        bindDetail(holder, detail);

        // A new listener is made on every bind, so a tap on a recycled row shares the detail that
        // row shows now, not the detail it showed when it was first inflated.
        holder.currentShareView.setOnClickListener(new ShareClickListener(detail));
        holder.finishedShareView.setOnClickListener(new ShareClickListener(detail));

        return convertView;
    }

    private class ShareClickListener implements View.OnClickListener {
        private HonerDetail detail;

        public ShareClickListener(HonerDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            // Taps do nothing until setItemShareListener has been called with a non-null listener.
            if (null != itemShareListener) {
                itemShareListener.onItemShare(detail);
            }
        }
    }

    private void bindDetail(DetailViewHolder holder, HonerDetail detail) {
        // Item types 0 to 4 each show exactly one of the five sections. Any other value changes no
        // visibility, so a recycled view keeps the sections of the row it showed before.
        switch (detail.getItemType()) {
            case 0:
                setSectionVisibility(holder, true, false, false, false, false);
                break;
            case 1:
                // This shows the current date from the system clock, not a date taken from the
                // detail.
                holder.currentDateText.setText(DateFormatUtil.formatMonthDay(System.currentTimeMillis()));
                setSectionVisibility(holder, false, true, false, false, false);
                break;
            case 2:
                setSectionVisibility(holder, false, false, true, false, false);
                // Here createTime goes through formatYearFromString as a string, while
                // bindHonerDetail parses it with Long.parseLong.
                holder.yearText.setText(DateFormatUtil.formatYearFromString(detail.getCreateTime()));
                holder.yearIcon.setBackgroundResource(R.mipmap.avacar_honer_detail_year);
                break;
            case 3:
                setSectionVisibility(holder, false, false, false, true, false);
                break;
            case 4:
                setSectionVisibility(holder, false, false, false, false, true);
                break;
            default:
                break;
        }

        // This runs for every item type, so it can fill texts in a section that is hidden for this
        // row.
        bindHonerDetail(holder, detail);
    }

    private void setSectionVisibility(DetailViewHolder holder, boolean topBanner,
                                      boolean currentHttoner, boolean yearHttoner, boolean finishedHonter, boolean noMore) {
        // Hidden sections use GONE, not INVISIBLE, so they take up no space in the row.
        holder.topBanner.setVisibility(topBanner ? View.VISIBLE : View.GONE);
        holder.currentLayout.setVisibility(currentHttoner ? View.VISIBLE : View.GONE);
        holder.finishedYearLayout.setVisibility(yearHttoner ? View.VISIBLE : View.GONE);
        holder.finishedLayout.setVisibility(finishedHonter ? View.VISIBLE : View.GONE);
        holder.noMoreView.setVisibility(noMore ? View.VISIBLE : View.GONE);
    }

    private void bindHonerDetail(DetailViewHolder holder, HonerDetail detail) {
        // Read as a fraction of the goal, for example 0.45, which cases 4 to 6 show as "45%" and
        // use to size the bar.
        double honerProgress = detail.getHonerProgress();
        // A parse or cast failure in any case is only logged. Views that case has not reached yet
        // keep whatever the recycled view showed before.
        try {
            switch (detail.getHonerType()) {
                case 1: {//节省更多油
                    double oil = Double.parseDouble(detail.getRemainFuel());
                    double dist = Double.parseDouble(detail.getMileage());
                    double savedOil = 0;
                    try {
                        savedOil = Double.parseDouble(detail.getRemainFuel());
                        String newSavedOil = String.valueOf(Utils2.roundDouble(savedOil, 1));
                    } catch (Exception e) {
                    }
                    // Remaining fuel divided by mileage, for example 12 / 150. This is double
                    // division, so a mileage of 0 gives Infinity or NaN instead of an exception.
                    double usedOil = Utils2.roundDouble(oil/dist,1);
                    holder.finishedTitle.setText(String.format(context.getString(R.string.avacar_honer_oil_goal_title), String.valueOf(detail.getGoal())));
                    holder.finishedDesc.setText(String.format(context.getString(R.string.avacar_honer_oil_goal_desc), String.valueOf(usedOil)));
                    // createTime must be a numeric epoch-millisecond string; anything else throws
                    // NumberFormatException and ends in the outer catch.
                    holder.finishedDateText.setText(DateFormatUtil.formatMonthDay(Long.parseLong(detail.getCreateTime())));
                    holder.finishedIcon.setBackgroundResource(R.mipmap.avacar_honer_oil_finished);
                }
                break;
                case 2: {//里程
                    holder.finishedTitle.setText(String.format(context.getString(R.string.avacar_honer_mileage_goal_title), String.valueOf(detail.getGoal())));
                    holder.finishedDesc.setText("");
                    holder.finishedDateText.setText(DateFormatUtil.formatMonthDay(Long.parseLong(detail.getCreateTime())));
                    holder.finishedIcon.setBackgroundResource(R.mipmap.avacar_honer_mileage_finished);
                }
                break;
                case 3: {//爱车状态记录
                    holder.finishedTitle.setText(String.format(context.getString(R.string.avacar_honer_carstat_goal_title), String.valueOf(detail.getGoal())));
                    holder.finishedDesc.setText("");
                    holder.finishedDateText.setText(DateFormatUtil.formatMonthDay(Long.parseLong(detail.getCreateTime())));
                    holder.finishedIcon.setBackgroundResource(R.mipmap.avacar_honer_carstat_finished);
                }
                break;
                case 4: {//节省油费
                    // Cases 4 to 6 fill the in-progress section; cases 1 to 3 fill the finished
                    // section.
                    holder.currentTitle.setText(R.string.avacar_honer_oil);
                    setProgressWidth(holder, honerProgress);
                    holder.progressText.setText(((int) (honerProgress * 100)) + "%");
                    double saveOil=0;
                    // If current cannot be parsed, remaining stays 7 and saveOil stays 0.
                    int remaining = 7;
                    try{
                        saveOil=Double.parseDouble(detail.getCurrent());
                        // Example: current "2.5" gives (int)(7 - 2.5) = 4 remaining, and the
                        // progress title shows 2 of 7.
                        remaining = (int) (7 - saveOil);
                    }catch (Exception e){
                    }
                    holder.currentDesc.setText(String.format(context.getString(R.string.avacar_honer_oil_detail_goal_title), String.valueOf(remaining)));
                    holder.currentProgressTitle.setText(String.format(context.getString(R.string.avacar_honer_oil_detail_prog_title),
                            String.valueOf((int)saveOil),String.valueOf((int)7)));
                    holder.currentIcon.setBackgroundResource(R.mipmap.avacar_honer_oil_in_progress);
                }
                break;
                case 5: {//累计行驶里程
                    holder.currentTitle.setText(R.string.avacar_honer_mileage);
                    setProgressWidth(holder, honerProgress);
                    holder.progressText.setText(((int) (honerProgress * 100)) + "%");
                    holder.currentDesc.setText(String.format(context.getString(R.string.avacar_honer_mileage_goal_title), detail.getCurrent()));
                    // Example: target "1000" and current "640.7" give (int)359.3 = 359 remaining,
                    // and the progress title shows 640 of 1000.
                    double goal = Double.parseDouble(detail.getTarget());
                    double mileage = Double.parseDouble(detail.getCurrent());
                    holder.currentDesc.setText(String.format(context.getString(R.string.avacar_honer_mileage_detail_goal_title), String.valueOf((int)(goal-mileage))));
                    holder.currentProgressTitle.setText(String.format(context.getString(R.string.avacar_honer_oil_detail_prog_title),
                            String.valueOf((int)mileage),String.valueOf((int)goal)));
                    holder.currentIcon.setBackgroundResource(R.mipmap.avacar_honer_mileage_in_progress);
                }
                break;
                case 6: {//爱车状态记录
                    holder.currentTitle.setText(R.string.avacar_honer_carstat);
                    setProgressWidth(holder, honerProgress);
                    holder.progressText.setText(((int) (honerProgress * 100)) + "%");
                    holder.currentDesc.setText(String.format(context.getString(R.string.avacar_honer_carstat_goal_title), detail.getCurrent()));
                    // The casts cut off the fraction, so a current of "88.9" shows as 88 km.
                    holder.currentDesc.setText(context.getString(R.string.hasdrive) + (int)Double.parseDouble(detail.getCurrent()) + "km，" + context.getString(R.string.car_statu_fine));
                    holder.currentIcon.setBackgroundResource(R.mipmap.avacar_honer_carstat_in_progress);
                }
                break;
            }
        } catch (Exception e) {
            Logger.error("HONER_DETAIL", "e:: " + e);
        }
    }

    private void setProgressWidth(DetailViewHolder holder, double honerProgress) {
        // The bar's parent must be a RelativeLayout; otherwise the cast throws, and the exception
        // ends in bindHonerDetail's catch.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.progressBar.getLayoutParams();

        // The full-length bar image sets the width that counts as 100 percent.
        int[] viewSize = measureView(holder.progressFull);
        int viewWidth = viewSize[0];
        int viewHeight = viewSize[1];
                /* 控件的宽度就是父控件的宽度 */
        if (honerProgress >= 1) {
            // Progress at or above 1 is capped at the full width, so the bar never grows past the
            // full image.
            lp.width = viewWidth;
        } else {
            // Example: a full width of 200 px with progress 0.45 gives (int)90.0 = 90 px.
            lp.width = (int) (viewWidth * honerProgress);
        }
        holder.progressBar.setLayoutParams(lp);
    }

    private int[] measureView(View v) {
        // UNSPECIFIED specs report the size the view itself asks for, not the width it has after
        // layout.
        v.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[]{v.getMeasuredWidth(), v.getMeasuredHeight()};
    }

    public List<HonerDetail> getDetails() {
        return details;
    }

    public void setDetails(List<HonerDetail> details) {
        // Nothing here notifies the list view, so the caller has to call notifyDataSetChanged() to
        // redraw.
        filteredDetails.clear();
        for (HonerDetail detail : details) {
            // Honor types 3 and 6 are dropped, so the case 3 and case 6 branches of
            // bindHonerDetail never run for lists set through this method.
            if (detail.getHonerType() != 6
                    && detail.getHonerType() != 3) {    //car status honors (3, 6) are filtered out
                filteredDetails.add(detail);
            }
        }
        this.details = filteredDetails;
    }

    /**
     * view holder control of listView
     */
    private final class DetailViewHolder {
        //topBanner
        private View topBanner;

        //正在进行
        private View currentLayout;
        private TextView currentDateText;
        private ImageView currentIcon;
        private TextView currentTitle;
        private TextView currentProgressTitle;
        private TextView currentDesc;
        private View currentShareView;

        //进度
        private TextView progressText;
        private ImageView progressBar;
        private ImageView progressFull;

        //已完成年份
        private View finishedYearLayout;
        private TextView yearText;
        private ImageView yearIcon;


        //已完成
        private View finishedLayout;
        private TextView finishedDateText;
        private ImageView finishedIcon;
        private TextView finishedTitle;
        private TextView finishedDesc;
        private View finishedShareView;

        //no more
        private View noMoreView;
    }

    /**
     * Stays null until setItemShareListener is called; ShareClickListener checks for null before
     * each call.
     */
    private OnItemShareListener itemShareListener;

    public interface OnItemShareListener {
        public void onItemShare(HonerDetail detail);
    }

    public void setItemShareListener(OnItemShareListener itemShareListener) {
        this.itemShareListener = itemShareListener;
    }


}
