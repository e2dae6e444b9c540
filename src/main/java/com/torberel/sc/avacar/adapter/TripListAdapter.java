/*
 * Shows a list of trips in a RecyclerView: distance, start time as HH:mm and start date, with at
 * most one row highlighted. onCreateViewHolder hands off to inflateViewHolder, and
 * onBindViewHolder casts the holder and hands off to fillItemView. The highlight goes to the row
 * whose position equals selectedPosition, which is read only while binding.
 */
package com.torberel.sc.avacar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.table.greendao.model.TripData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TripListAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * -1 matches no adapter position, so no row is highlighted until an index from 0 to
     * getItemCount() - 1 is set.
     */
    private int selectedPosition = -1;
    /**
     * The list is stored by reference, not copied, so the caller's later changes show up once the
     * adapter rebinds.
     */
    List<TripData> trips;

    public TripListAdapter(Context context, List<TripData> trips) {
        this.trips = trips;
        this.context = context;
    }

    /**
     * Only stores the index; rows take the new highlight after the caller notifies the adapter,
     * for example with notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
    

    /**
     * Finds the four row views once, when the row is created, so each bind reuses them instead of
     * searching the layout.
     */
    static class TripViewHolder extends RecyclerView.ViewHolder {
        private ImageView backgroundImage;
        private TextView mileageText;
        private TextView timeText;
        private TextView dateText;

        TripViewHolder(View itemView) {
            super(itemView);

            backgroundImage = (ImageView) itemView.findViewById(R.id.iv_bg);
            mileageText = (TextView) itemView.findViewById(R.id.tv_mileage);
            timeText = (TextView) itemView.findViewById(R.id.tv_time_between);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTYpe) {
        return inflateViewHolder(parent, viewTYpe);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillItemView((TripViewHolder) holder, position);
    }

    public TripViewHolder inflateViewHolder(ViewGroup parent, int viewTYoe) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout params resolve.
        View itemView = LayoutInflater.from(context).inflate(R.layout.trip_list_item, parent, false);
        return new TripViewHolder(itemView);
    }

    public void fillItemView(TripViewHolder holder, int position) {
        TripData trip = trips.get(position);
        double roundMileage;
        int intMileage;
        // Below 100 km one decimal is kept: a rounded 12.3 shows as "12.3km", and a whole value
        // still prints ".0" because a double is concatenated.
        if (trip.getTripMileage() < 100) {
            roundMileage = Utils2.roundDouble(trip.getTripMileage(), 1);
            holder.mileageText.setText(roundMileage + "km");
        } else {
            roundMileage = Utils2.roundDouble(trip.getTripMileage(), 0);
            // From 100 km up, the value is rounded to zero places and cast to int to drop the
            // ".0", so a rounded 124.0 shows as "124km".
            intMileage = (int) roundMileage;
            holder.mileageText.setText(intMileage + "km");
        }

        // The start time is epoch milliseconds, shown in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(trip.getStartTime()));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String timeText ="";
        // Hour and minute are zero-padded to two digits, e.g. 9 and 5 give "09:05".
        if(hour < 10){
            timeText += "0"+ hour;
        }else {
            timeText += hour;
        }
        timeText += ":";
        if(minute < 10){
            timeText += "0"+ minute;
        }else {
            timeText += minute;
        }
        holder.timeText.setText(timeText);
        holder.dateText.setText(DateFormatUtil.formatDateSafe(trip.getStartTime()));
        // Both branches set the background and every text color and size, because rows are
        // recycled and would otherwise keep the previous trip's look.
        if (position == selectedPosition) {
            holder.backgroundImage.setVisibility(View.VISIBLE);
            holder.mileageText.setTextColor(context.getResources().getColor(R.color.colorFootBlue));
            holder.mileageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.colorFootBlue));
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            holder.dateText.setTextColor(context.getResources().getColor(R.color.colorFootBlue));
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        } else {
            // INVISIBLE rather than GONE keeps the background's space, so rows keep their size
            // when the selection moves.
            holder.backgroundImage.setVisibility(View.INVISIBLE);
            holder.mileageText.setTextColor(context.getResources().getColor(R.color.secondDescColor));
            holder.mileageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.secondDescColor));
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            holder.dateText.setTextColor(context.getResources().getColor(R.color.secondDescColor));
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        }
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }
}
