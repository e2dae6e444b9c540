package com.torberel.sc.avacar.net.entity.honer;

import android.os.Parcel;
import android.os.Parcelable;

public class HonerAll implements Parcelable {


    /**
     * activity : {"honor":"驾驶等级","current":"90.00","target":"150","leaf":"225","trees":"0.23","remainFuel":"81.00","percent":"0.60","hints":0,"percentage":"60%"}
     * mileage : {"current":"4,224","target":"6000","honor":"超级驾驶员","percent":"70","hints":1}
     * status : {"current":"58.00","target":"100.00","honor":"无畏无惧","percent":"58","hints":8}
     */


    private HonerOil activity;
    private HonerMileage mileage;
    private HonerCarStat status;

    public HonerOil getActivity() {
        return activity;
    }

    public void setActivity(HonerOil activity) {
        this.activity = activity;
    }

    public HonerMileage getMileage() {
        return mileage;
    }

    public void setMileage(HonerMileage mileage) {
        this.mileage = mileage;
    }

    public HonerCarStat getStatus() {
        return status;
    }

    public void setStatus(HonerCarStat status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order activity, mileage, status must match the read order in the Parcel
        // constructor, because Parcel values are read by position; changing one side alone would
        // feed one type's data to another type's reader.
        dest.writeParcelable(this.activity, flags);
        dest.writeParcelable(this.mileage, flags);
        dest.writeParcelable(this.status, flags);
    }

    public HonerAll() {
    }

    protected HonerAll(Parcel in) {
        // Each read passes the nested class's own class loader so the Parcel can find that type's
        // CREATOR; a field written as null reads back as null.
        this.activity = in.readParcelable(HonerOil.class.getClassLoader());
        this.mileage = in.readParcelable(HonerMileage.class.getClassLoader());
        this.status = in.readParcelable(HonerCarStat.class.getClassLoader());
    }

    public static final Creator<HonerAll> CREATOR = new Creator<HonerAll>() {
        @Override
        public HonerAll createFromParcel(Parcel source) {
            return new HonerAll(source);
        }

        @Override
        public HonerAll[] newArray(int size) {
            return new HonerAll[size];
        }
    };
}
