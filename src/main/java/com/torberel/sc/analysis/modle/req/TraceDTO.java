/*
 * Holds the top-level tracking record that Gson turns into the upload JSON: channel, market,
 * timestamp, platform, client, device and a datas array. The int constants list the allowed codes
 * for the id fields. Fields marked with Check as Required are the ones a validator must find set.
 * The -1 defaults show that channelId, timestamp and platformId have not been assigned yet.
 */
package com.torberel.sc.analysis.modle.req;

import com.torberel.sc.analysis.util.validation.Check;
import com.torberel.sc.analysis.util.validation.Exists;

/**
 * 埋点主DTO
 */
public class TraceDTO {
    //=====================================================
    // 渠道填充：
    // 此数据集定义了来源于Phone APP, Wechat Portal, Web Portal, HU, Other Portal解决方案本身的数据，包括客户端的操作信息和终端设备的各项数据
    // 0: MOBILE_APP
    // 1: WEB
    // 2: WECHAT
    // 5: HU
    // 4: OTHER
    public static final int CHANNELID_MOBILE_APP  = 0;
    public static final int CHANNELID_WEB  = 1;
    public static final int CHANNELID_WECHAT  = 2;
    /**
     * The codes do not follow the declaration order: HU is 5 and OTHER is 4, so compare against
     * these constants, never by position.
     */
    public static final int CHANNELID_HU  = 5;
    public static final int CHANNELID_OTHER  = 4;
    /**
     * The -1 default matches none of the channel codes, so an unset channel can be told apart from
     * a real one.
     */
    @Check(exists = Exists.Required)
    private int channelId = -1;

    //=====================================================
    // 市场：
    // 0: 应用宝, 1: 360, 2:小米  3:华为 4 豌豆荚
    public static final int MARKET_ID_YING_YONG_BAO  = 0;
    public static final int MARKET_ID_360  = 1;
    public static final int MARKET_ID_XIAOMI  = 2;
    public static final int MARKET_ID_HUAWEI  = 3;
    public static final int MARKET_ID_WAN_DOU_JIA  = 4;
    /**
     * marketId has no Check and defaults to 0, the same value as MARKET_ID_YING_YONG_BAO, so an
     * unset market reads as that market.
     */
    private int marketId;

    //=====================================================
    //Offline mode application data communication timestamp
    @Check(exists = Exists.Required)
    private long timestamp = -1;
    //
    //=====================================================
    // 移动应用平台容器来源  0 - Avacar,  1 - T-Box,  2 - MOS
    public static final int PLATFORMID_AVACAR  = 0;
    public static final int PLATFORMID_T_BOX = 1;
    public static final int PLATFORMID_MOS = 2;
    /**
     * The -1 default lies outside 0 to 2, the range of the PLATFORMID codes.
     */
    @Check(exists = Exists.Required)
    private int platformId = -1;

    //=====================================================
    //应用的平台ID
    @Check(exists = Exists.Required)
    private ClientDTO client;

    //=====================================================
    //设备信息，应用运行的设备信息
    //
    public static final int DEVICETYPE_ANDROID = 0;
    public static final int DEVICETYPE_IOS = 1;
    public static final int DEVICETYPE_WECHAT = 2;
    public static final int DEVICETYPE_WEB = 3;
    public static final int DEVICETYPE_Other = 4;
    /**
     * Required, like client: the record is incomplete without device data.
     */
    @Check(exists = Exists.Required)
    private DeviceDTO device;

    //=====================================================
    //数据集，数据集合
    //
    private DataItemDTO[] datas;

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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public ClientDTO getClient() {
        return client;
    }

    public void setClient(ClientDTO client) {
        this.client = client;
    }

    public DeviceDTO getDevice() {
        return device;
    }

    public void setDevice(DeviceDTO device) {
        this.device = device;
    }

    public DataItemDTO[] getDatas() {
        return datas;
    }

    /**
     * DataHelper.getFinalJsonBody overwrites the serialized datas with its own message body, so a
     * value set here does not reach that output.
     */
    public void setDatas(DataItemDTO[] datas) {
        this.datas = datas;
    }
}
