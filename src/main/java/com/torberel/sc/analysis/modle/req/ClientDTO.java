/*
 * A Parcelable holding three strings about the reporting client, set through setters or restored
 * from a Parcel.
 */
package com.torberel.sc.analysis.modle.req;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app that reports: its id, type and version.
 */
public class ClientDTO implements Parcelable {

    private String clientId;
    private String clientType;
    private String clientVersion;

    /**
     * For building through setters. All fields start null, which writeString accepts.
     */
    public ClientDTO() {
    }

    /**
     * Reads clientId, clientType and clientVersion in the exact order writeToParcel writes them.
     * Changing one order without the other would swap the fields' values.
     */
    protected ClientDTO(Parcel in) {
        clientId = in.readString();
        clientType = in.readString();
        clientVersion = in.readString();
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(clientType);
        dest.writeString(clientVersion);
    }

    public static final Creator<ClientDTO> CREATOR = new Creator<ClientDTO>() {
        @Override
        public ClientDTO createFromParcel(Parcel in) {
            return new ClientDTO(in);
        }

        @Override
        public ClientDTO[] newArray(int size) {
            return new ClientDTO[size];
        }
    };
}
