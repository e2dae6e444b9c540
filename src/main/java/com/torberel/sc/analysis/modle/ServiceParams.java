/*
 * Carries upload configuration (URL, headers, gzip flag, keystore settings, channel, market,
 * platform, client and device data) as a Parcelable. That lets it ride in an Intent extra to
 * UploadJobIntentService. Callers fill it through the no-argument constructor and setters.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order and types,
 * since a Parcel holds no field names. Any field added to one must be added at the same position
 * in the other.
 */
package com.torberel.sc.analysis.modle;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.sc.analysis.modle.req.ClientDTO;

public class ServiceParams implements Parcelable {

    /** 上送基础url */
    private String baseUrl;
    /** 头部内容 */
    private Headers headers;
    /** 是否开启压缩 */
    private boolean gzipMsg;

    private String clientKeyStoreName;

    private String clientKeyStorePassword;

    private String trustKeyStoreName;

    /** 渠道id */
    public int channelId;
    /** 市场id */
    public int marketId;
    /** 平台id */
    public int platformId;

    /**
     * Its clientId picks the name of PointerWriter's active file.
     */
    public ClientDTO clientDTO;
    /** 设备唯一ID */
    private String deviceId;

    /** 设备类型 */
    public int deviceType;

    /**
     * Used by callers that fill fields through setters before putting the object into an Intent.
     */
    public ServiceParams() {

    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public boolean isGzipMsg() {
        return gzipMsg;
    }

    public void setGzipMsg(boolean gzipMsg) {
        this.gzipMsg = gzipMsg;
    }

    public String getClientKeyStoreName() {
        return clientKeyStoreName;
    }

    public void setClientKeyStoreName(String clientKeyStoreName) {
        this.clientKeyStoreName = clientKeyStoreName;
    }

    public String getClientKeyStorePassword() {
        return clientKeyStorePassword;
    }

    public void setClientKeyStorePassword(String clientKeyStorePassword) {
        this.clientKeyStorePassword = clientKeyStorePassword;
    }

    public String getTrustKeyStoreName() {
        return trustKeyStoreName;
    }

    public void setTrustKeyStoreName(String trustKeyStoreName) {
        this.trustKeyStoreName = trustKeyStoreName;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getMarketId() {
        return marketId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public ClientDTO getClientDTO() {
        return clientDTO;
    }

    public void setClientDTO(ClientDTO clientDTO) {
        this.clientDTO = clientDTO;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in ServiceParams(Parcel); changing one without
        // the other shifts every later field.
        dest.writeString(this.baseUrl);
        dest.writeParcelable(this.headers, flags);
        // A boolean has no dedicated write call here, so it travels as byte 1 or 0 and is read
        // back as "not 0".
        dest.writeByte(this.gzipMsg ? (byte) 1 : (byte) 0);
        dest.writeString(this.clientKeyStoreName);
        dest.writeString(this.clientKeyStorePassword);
        dest.writeString(this.trustKeyStoreName);
        dest.writeInt(this.channelId);
        dest.writeInt(this.marketId);
        dest.writeInt(this.platformId);
        // writeParcelable records the class, so readParcelable needs a class loader that can find
        // ClientDTO; a null value round-trips as null.
        dest.writeParcelable(this.clientDTO, flags);
        dest.writeString(this.deviceId);
        dest.writeInt(this.deviceType);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them.
     */
    protected ServiceParams(Parcel in) {
        this.baseUrl = in.readString();
        this.headers = in.readParcelable(Headers.class.getClassLoader());
        this.gzipMsg = in.readByte() != 0;
        this.clientKeyStoreName = in.readString();
        this.clientKeyStorePassword = in.readString();
        this.trustKeyStoreName = in.readString();
        this.channelId = in.readInt();
        this.marketId = in.readInt();
        this.platformId = in.readInt();
        // Uses ClientDTO's own class loader, matching the writeParcelable call above.
        this.clientDTO = in.readParcelable(ClientDTO.class.getClassLoader());
        this.deviceId = in.readString();
        this.deviceType = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ServiceParams> CREATOR = new Parcelable.Creator<ServiceParams>() {
        @Override
        public ServiceParams createFromParcel(Parcel source) {
            return new ServiceParams(source);
        }

        @Override
        public ServiceParams[] newArray(int size) {
            // Returns an array of nulls of the requested length, for Parcel's array reading.
            return new ServiceParams[size];
        }
    };
}
