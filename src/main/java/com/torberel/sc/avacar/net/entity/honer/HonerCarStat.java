package com.torberel.sc.avacar.net.entity.honer;

import android.os.Parcel;
import android.os.Parcelable;

public class HonerCarStat implements Parcelable {

    /**
     * current : 58.00
     * target : 100.00
     * honor : 无畏无惧
     * percent : 58
     * hints : 8
     */


    private String current;
    /**
     * current, target and percent stay strings as received (sample values 58.00, 100.00 and 58),
     * so any arithmetic on them needs parsing by the caller.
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
        // The int is written last, so the reader must call readInt at this same position; if it
        // were moved on only one side, every value after the moved one would be misread.
        dest.writeInt(this.hints);
    }

    public HonerCarStat() {
    }

    protected HonerCarStat(Parcel in) {
        // Reads in exactly the order writeToParcel wrote: current, target, honor, percent, then
        // hints.
        this.current = in.readString();
        this.target = in.readString();
        this.honor = in.readString();
        this.percent = in.readString();
        this.hints = in.readInt();
    }

    public static final Creator<HonerCarStat> CREATOR = new Creator<HonerCarStat>() {
        @Override
        public HonerCarStat createFromParcel(Parcel source) {
            return new HonerCarStat(source);
        }

        @Override
        public HonerCarStat[] newArray(int size) {
            return new HonerCarStat[size];
        }
    };
}
