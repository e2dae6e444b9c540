package com.torberel.sc.avacar.net.entity.honer;

import android.os.Parcel;
import android.os.Parcelable;

public class HonerOil implements Parcelable {

    /**
     * honor : 驾驶等级
     * current : 90.00
     * target : 150
     * leaf : 225
     * trees : 0.23
     * remainFuel : 81.00
     * percent : 0.60
     * hints : 0
     * percentage : 60%
     */


    private String honor;
    /**
     * All numeric-looking values are kept as strings as received (sample current 90.00, target
     * 150, leaf 225, trees 0.23, remainFuel 81.00), so callers must parse them before doing
     * arithmetic.
     */
    private String current;
    private String target;
    private String leaf;
    private String trees;
    private String remainFuel;
    /**
     * In the sample, percent is a fraction (0.60) while percentage carries the same ratio
     * formatted for display (60%), so the two fields are not interchangeable.
     */
    private String percent;
    private int hints;
    private String percentage;

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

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

    public String getLeaf() {
        return leaf;
    }

    public void setLeaf(String leaf) {
        this.leaf = leaf;
    }

    public String getTrees() {
        return trees;
    }

    public void setTrees(String trees) {
        this.trees = trees;
    }

    public String getRemainFuel() {
        return remainFuel;
    }

    public void setRemainFuel(String remainFuel) {
        this.remainFuel = remainFuel;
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

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.honor);
        dest.writeString(this.current);
        dest.writeString(this.target);
        dest.writeString(this.leaf);
        dest.writeString(this.trees);
        dest.writeString(this.remainFuel);
        dest.writeString(this.percent);
        // hints is the only int and sits between percent and percentage, so the reader must call
        // readInt at this exact position; reading it elsewhere shifts every later value, and
        // percentage would come back wrong.
        dest.writeInt(this.hints);
        dest.writeString(this.percentage);
    }

    public HonerOil() {
    }

    protected HonerOil(Parcel in) {
        // Mirrors writeToParcel value by value: seven strings, then the int hints, then
        // percentage. Adding a field means inserting it at the same position on both sides.
        this.honor = in.readString();
        this.current = in.readString();
        this.target = in.readString();
        this.leaf = in.readString();
        this.trees = in.readString();
        this.remainFuel = in.readString();
        this.percent = in.readString();
        this.hints = in.readInt();
        this.percentage = in.readString();
    }

    public static final Creator<HonerOil> CREATOR = new Creator<HonerOil>() {
        @Override
        public HonerOil createFromParcel(Parcel source) {
            return new HonerOil(source);
        }

        @Override
        public HonerOil[] newArray(int size) {
            return new HonerOil[size];
        }
    };
}
