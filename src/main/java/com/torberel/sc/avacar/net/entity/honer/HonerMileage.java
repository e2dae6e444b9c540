package com.torberel.sc.avacar.net.entity.honer;

import android.os.Parcel;
import android.os.Parcelable;

public class HonerMileage implements Parcelable {

    /**
     * current : 4,224
     * target : 6000
     * honor : 超级驾驶员
     * percent : 70
     * hints : 1
     */

    private String current;
    /**
     * The sample current value 4,224 has a grouping comma, so passing it straight to
     * Double.parseDouble would throw NumberFormatException; the comma must be removed before
     * parsing.
     */
    private String target;
    private String honor;
    private String percent;
    private int hints;

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public int getHints() {
        return hints;
    }

    public void setHints(int hints) {
        this.hints = hints;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.current);
        dest.writeString(this.target);
        dest.writeString(this.honor);
        dest.writeString(this.percent);
        // hints is written last as an int and must be read with readInt at the same position, or
        // the read would fall out of step with the written data.
        dest.writeInt(this.hints);
    }

    public HonerMileage() {
    }

    protected HonerMileage(Parcel in) {
        // Reads in exactly the order writeToParcel wrote: current, target, honor, percent, then
        // hints.
        this.current = in.readString();
        this.target = in.readString();
        this.honor = in.readString();
        this.percent = in.readString();
        this.hints = in.readInt();
    }

    public static final Creator<HonerMileage> CREATOR = new Creator<HonerMileage>() {
        @Override
        public HonerMileage createFromParcel(Parcel source) {
            return new HonerMileage(source);
        }

        @Override
        public HonerMileage[] newArray(int size) {
            return new HonerMileage[size];
        }
    };
}
