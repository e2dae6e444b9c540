/*
 * Stores headers as one flat list in which names and values alternate, built through Builder and
 * passed as a Parcelable. Builder.add appends a pair, and build copies the list so later add calls
 * do not change a built Headers. The index accessors map pair i to list slots 2i and 2i+1.
 */
package com.torberel.sc.analysis.modle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The request headers of the analytics upload, in the order they were added.
 */
public final class Headers implements Parcelable {

    /**
     * Even slots hold names and odd slots hold values. For example, [Accept, json, Host, x] has
     * size 2 and name(1) is "Host". Duplicate names are kept as separate pairs.
     */
    private final List<String> namesAndValues;

    private Headers(List<String> namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public int size() {
        return namesAndValues.size() / 2;
    }

    public String name(int index) {
        return namesAndValues.get(index * 2);
    }

    public String value(int index) {
        return namesAndValues.get(index * 2 + 1);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Writes one "name: value" line per pair, each ending in a newline.
        for (int i = 0; i < size(); i++) {
            sb.append(name(i)).append(": ").append(value(i)).append('\n');
        }
        return sb.toString();
    }

    public static final class Builder {
        private final List<String> namesAndValues = new ArrayList<>();

        /** A null value is sent as "". */
        public Builder add(String name, String value) {
            namesAndValues.add(name);
            namesAndValues.add(value == null ? "" : value);
            return this;
        }

        public Headers build() {
            return new Headers(new ArrayList<>(namesAndValues));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flat list is written as is, and CREATOR reads it back in the same order.
        dest.writeStringList(namesAndValues);
    }

    public static final Creator<Headers> CREATOR = new Creator<Headers>() {
        @Override
        public Headers createFromParcel(Parcel in) {
            List<String> list = new ArrayList<>();
            in.readStringList(list);
            return new Headers(list);
        }

        @Override
        public Headers[] newArray(int size) {
            return new Headers[size];
        }
    };
}
