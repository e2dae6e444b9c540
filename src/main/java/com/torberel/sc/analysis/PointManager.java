/*
 * Collects upload settings through Builder and does all setup on construction. It builds
 * ServiceParams, a PointerWriter, a network receiver and a TraceDTO envelope of client and device
 * data; check() validates the envelope and throws AnalysisException on missing required fields.
 * Events arrive through enqueue, which works in the background, or through execute, which runs on
 * the calling thread. Instant events are wrapped as a one-element JSON array inside the envelope
 * and sent by UploadUtils.uploadMsg. Batch events go to the PointerWriter; when it reports a full
 * file, the file is rewritten into the final request body and UploadJobIntentService is started. A
 * network connection also starts that service. The upload switch and the registered receiver are
 * static, so the most recently built manager sets them for all managers.
 */
package com.torberel.sc.analysis;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.torberel.sc.analysis.cache.naming.FileNameGenerator;
import com.torberel.sc.analysis.cache.naming.HashCodeFileNameGenerator;
import com.torberel.sc.analysis.exceptions.AnalysisException;
import com.torberel.sc.analysis.modle.Headers;
import com.torberel.sc.analysis.modle.ServiceParams;
import com.torberel.sc.analysis.modle.req.ClientDTO;
import com.torberel.sc.analysis.modle.req.DataHelper;
import com.torberel.sc.analysis.modle.req.DataItemDTO;
import com.torberel.sc.analysis.modle.req.DeviceDTO;
import com.torberel.sc.analysis.modle.req.TraceDTO;
import com.torberel.sc.analysis.util.AppUtils;
import com.torberel.sc.analysis.util.DeviceUtils;
import com.torberel.sc.analysis.util.FileUtils;
import com.torberel.sc.analysis.util.PermissionuUtils;
import com.torberel.sc.analysis.util.UploadUtils;
import com.torberel.sc.analysis.util.validation.CheckParamUtil;

import java.io.File;

/**
 *  上传数据管理类，使用Builder构建
 *
 */
public class PointManager {

    /**
     * 立即上传
     */
    public static final int UPLOAD_TYPE_INSTANT = 1;

    /**
     * 稍后批量上传
     */
    public static final int UPLOAD_TYPE_BATCH = 2;

    private static final String LOG_TAG = "PointManager";

    /**
     * One Gson instance serializes items for both the instant path and the batch path.
     */
    private Gson mGson = new Gson();

    /**
     * 数据上报请求总开关
     */
    private static boolean UPLOAD_SWITCH_ON = true;

    /**
     * 上传文件管理类
     */
    private PointerWriter mPointerWriter;

    /**
     * Turns a clientId into a file-name prefix by hashing.
     */
    private FileNameGenerator mFileNameGenerator = new HashCodeFileNameGenerator();

    /**
     * 当前注册的网络变化广播接收者
     */
    private static NetworkConnectChangedReceiver sNetworkReceiver;

    /**
     * 上传到服务器的地址
     */
    private String mBaseUrl;

    /**
     * 上传数据文件大小的阀值
     */
    private int size;
    /**
     * 是否压缩消息
     */
    private boolean gzipMsg;
    /**
     * 应用渠道ID
     */
    public int channelId;
    /**
     * 应用市场ID
     */
    public int marketId;
    /**
     * 应用平台ID
     */
    public int platformId;
    /**
     * 应用信息
     */
    public volatile ClientDTO clientDTO;
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 设备类型
     */
    public int deviceType;

    /**
     * 客户端Key store文件名
     */
    private String clientName;
    /**
     * 客户端Key store 密码
     */
    private String keyStoreClientPassword;

    /**
     * One envelope is reused for every upload from this manager, so its timestamp is the
     * construction time, not the send time.
     */
    private TraceDTO traceDTO;
    /**
     * Built once by initParams and then passed to the writer, the network receiver and every
     * upload.
     */
    private ServiceParams mServiceParams;

    /**
     * 信任库文件名
     */
    private String trustName;

    private String keyStoreTrustPassword;
    private Headers headers;


    public PointManager(Builder builder) {
        mBaseUrl = builder.mBaseUrl;
        size = builder.size;
        gzipMsg = builder.gzipMsg;
        channelId = builder.channelId;
        marketId = builder.marketId;
        platformId = builder.platformId;
        clientDTO = builder.clientDTO;
        deviceId = builder.deviceId;
        deviceType = builder.deviceType;
        clientName = builder.clientName;
        keyStoreClientPassword = builder.keyStoreClientPassword;
        trustName = builder.trustName;
        headers = builder.headers;
        // The field is static, so this overrides the switch for every manager and for all
        // startUploadService calls.
        UPLOAD_SWITCH_ON = builder.uploadSwitchOn;
        // Only logs; construction continues without a trust store name.
        if(mBaseUrl!=null&&mBaseUrl.startsWith("https")&&TextUtils.isEmpty(trustName)) {
           Log.e(LOG_TAG,"Https 服务器认证信息不全");
        }
        // The order matters: initData reads mServiceParams, which initParams fills, and check
        // reads the traceDTO that initData creates.
        initParams();
        init();
        initData();
        check();
    }

    private void check() {
        // The envelope, its client and its device are checked separately; the first failure throws
        // and aborts construction.
        if(!CheckParamUtil.checkParam(traceDTO)) {
            throw new AnalysisException("TraceDTO 中有必填字段没有填写");
        }
        if(!CheckParamUtil.checkParam(traceDTO.getClient())) {
            throw new AnalysisException("ClientDTO 中有必填字段没有填写");
        }
        if(!CheckParamUtil.checkParam(traceDTO.getDevice())) {
            throw new AnalysisException("DeviceDTO 中有必填字段没有填写");
        }
    }

    /**
     * 初始化固定数据
     */
    private void initData() {
        traceDTO = new TraceDTO();
        // Channel, market and platform come from mServiceParams, that is, the builder values
        // copied by initParams.
        traceDTO.setChannelId(mServiceParams.getChannelId());
        traceDTO.setMarketId(mServiceParams.getMarketId());
        traceDTO.setPlatformId(mServiceParams.getPlatformId());
        traceDTO.setTimestamp(System.currentTimeMillis());
        traceDTO.setClient(mServiceParams.getClientDTO());
        DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setDeviceId(mServiceParams.getDeviceId());
        deviceDTO.setDeviceOS(AppUtils.getSystemVersion());
        deviceDTO.setDeviceDesc("");
        deviceDTO.setDeviceBrand(DeviceUtils.getPhoneBrand());
        deviceDTO.setDeviceModel(AppUtils.getSystemModel());
        deviceDTO.setDeviceType(mServiceParams.getDeviceType());
        // getContext throws GlobalException when no context is set, so PointerApplication must be
        // created or initialized before any manager is built.
        Context context = PointerApplication.getContext();
        deviceDTO.setImei(AppUtils.getImei(context));
        deviceDTO.setImsi(AppUtils.getIMSI(context));
        traceDTO.setDevice(deviceDTO);
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        mServiceParams = new ServiceParams();
        mServiceParams.setBaseUrl(mBaseUrl);
        mServiceParams.setGzipMsg(gzipMsg);
        mServiceParams.setClientKeyStoreName(clientName);
        mServiceParams.setClientKeyStorePassword(keyStoreClientPassword);
        mServiceParams.setTrustKeyStoreName(trustName);
        mServiceParams.setChannelId(channelId);
        mServiceParams.setMarketId(marketId);
        mServiceParams.setPlatformId(platformId);
        mServiceParams.setClientDTO(clientDTO);
        mServiceParams.setDeviceId(deviceId);
        mServiceParams.setDeviceType(deviceType);
        mServiceParams.setHeaders(headers);
    }

    /**
     * 获取请求参数
     */
    public ServiceParams getServiceParams() {
        return mServiceParams;
    }

    /**
     * 初始化工作
     */
    private void init() {
        // The writer receives the base URL and the size threshold from the Builder, and it reports
        // back through the listener set below.
        mPointerWriter = new PointerWriter.Builder()
                .baseUrl(mBaseUrl)
                .size(size)
                .build();
        mPointerWriter.setOnFileFullListener(new PointerWriter.OnFileFullListener() {
            @Override
            public void onFull(ServiceParams params, File file, Headers headers) {
                // The file is rewritten in place into the final body before the upload service
                // starts. The headers supplied by the writer replace those already on params.
                resetJsonData(params, file);
                params.setHeaders(headers);
                startUploadService(params);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver acts only on CONNECTIVITY_ACTION; the two Wi-Fi actions are delivered but
        // ignored.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Every construction replaces the receiver registered earlier on the application context.
        synchronized (PointManager.class) {
            // Unregistering first keeps a single receiver, so a connection change starts the
            // service once rather than once for each manager built.
            if (sNetworkReceiver != null) {
                PointerApplication.getContext().unregisterReceiver(sNetworkReceiver);
            }
            // Because it is an inner class, the receiver holds this manager and uploads with its
            // mServiceParams.
            sNetworkReceiver = new NetworkConnectChangedReceiver();
            PointerApplication.getContext().registerReceiver(sNetworkReceiver, filter);
        }
    }

    /**
     * Turns a batch file into the upload body. It returns false and leaves the file untouched when
     * params is null or the file is empty; otherwise it returns the result of overwriting the
     * file.
     */
    private boolean resetJsonData(ServiceParams params, File file) {
        if (params == null) {
            return false;
        }
        String fileContent = FileUtils.readFile(file, "utf-8");
        if (TextUtils.isEmpty(fileContent)) {
            return false;
        }
        // traceDTO is normally set in the constructor; if it is null, it is rebuilt and
        // revalidated here, which can throw AnalysisException.
        if (traceDTO == null) {
            initData();
            check();
        }
        // A single trailing comma is dropped so the content forms a JSON array: {"a":1},{"b":2},
        // becomes [{"a":1},{"b":2}] and is then wrapped in the envelope.
        if (fileContent.endsWith(",")) {
            fileContent = fileContent.substring(0, fileContent.length() - 1);
        }
        if (traceDTO == null) {
            initData();
            check();
        }
        fileContent = "[" + fileContent + "]";
        fileContent = DataHelper.getFinalJsonBody(traceDTO, fileContent);
        // Passing false replaces the file's content instead of appending to it.
        return FileUtils.writeFile(file.getAbsolutePath(), fileContent, false);
    }

    /**
     * Batch mode is used only when hasPermissions accepts these storage permissions; otherwise
     * items are uploaded one at a time.
     */
    private static final String[] READ_WRITE_EXTERNAL_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 将入队操作放在一个队列里依次执行
     *
     * @param headers
     * @param dataItem
     * @param uploadType
     */
    public void enqueue(Headers headers, final DataItemDTO dataItem, int uploadType) {
        // Instant items are validated and sent on AsyncTask's thread pool, and batch items go to
        // the writer; any other uploadType value is ignored.
        if (uploadType == UPLOAD_TYPE_INSTANT) {
            enqueueMsg(headers, dataItem);
        } else if (uploadType == UPLOAD_TYPE_BATCH) {
            if (mPointerWriter == null) {
                Log.i(LOG_TAG, "PointerWriter has not initial！");
                return;
            }
            // Without storage access, a batch item falls back to an immediate background upload
            // rather than being dropped.
            if (!PermissionuUtils.hasPermissions(PointerApplication.getContext(), READ_WRITE_EXTERNAL_STORAGE)) {
                enqueueMsg(headers, dataItem);
                return;
            }
            mPointerWriter.enqueue(mServiceParams, headers, dataItem);
        }
    }

    /**
     * Returns true only when the item and its location, user and event all pass
     * CheckParamUtil.checkParam; the first failure returns false.
     */
    public static boolean checkItem(DataItemDTO dataItem) {
        if(!CheckParamUtil.checkParam(dataItem)) {
            return false;
        }
        if(!CheckParamUtil.checkParam(dataItem.getLocation())) {
            return false;
        }
        if(!CheckParamUtil.checkParam(dataItem.getUser())) {
            return false;
        }
        return CheckParamUtil.checkParam(dataItem.getEvent());
    }

    /**
     * Returns "" when there is no client or its clientId is empty; otherwise returns the generated
     * name.
     */
    private String getClientFileNamePrefix(ClientDTO clientDTO) {
        String clientFileNamePrefix = "";
        if (clientDTO != null && !TextUtils.isEmpty(clientDTO.getClientId())) {
            clientFileNamePrefix = mFileNameGenerator.generate(clientDTO.getClientId());
        }
        return clientFileNamePrefix;
    }

    /**
     * 在后台线程池中执行单条消息上传
     *
     * @param dataItem
     */
    public void enqueueMsg(final Headers headersCopy, final DataItemDTO dataItem) {
        // The shared pool runs the upload off the caller's thread; items that fail checkItem are
        // dropped there without notice.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                    if (checkItem(dataItem)) {
                        executeMsg(headersCopy, dataItem);
                    }
            }
        });
    }

    /**
     * 执行单条消息上传
     *
     * @param dataItem
     */
    public void executeMsg(Headers headers, DataItemDTO dataItem) {
        //封装后的httpbody
        String fileContentItem = "[" + mGson.toJson(dataItem) + "]";
        if (traceDTO == null) {
            initData();
            check();
        }
        // This gives the same body shape as a batch file, with a single item: [item] wrapped by
        // DataHelper together with the envelope.
        fileContentItem = DataHelper.getFinalJsonBody(traceDTO, fileContentItem);
        UploadUtils.uploadMsg(mBaseUrl, headers, fileContentItem, mServiceParams);
    }

    /**
     * 按上传类型执行单条消息上传
     * @param headers
     * @param dataItem
     * @param uploadType
     */
    public void execute(Headers headers, final DataItemDTO dataItem, int uploadType) {
        // Synchronous counterpart of enqueue: instant items are sent on the calling thread and,
        // unlike in enqueueMsg, are not run through checkItem.
        if (uploadType == UPLOAD_TYPE_INSTANT) {
            executeMsg(headers, dataItem);
            return;
        } else if (uploadType == UPLOAD_TYPE_BATCH) {
            if (mPointerWriter == null) {
                Log.i(LOG_TAG, "PointerWriter has not initial！");
                return;
            }
            if (!PermissionuUtils.hasPermissions(PointerApplication.getContext(), READ_WRITE_EXTERNAL_STORAGE)) {
                // The permission fallback runs asynchronously, so this path returns before the
                // upload happens.
                enqueueMsg(headers, dataItem);
                return;
            }
            getClientFileNamePrefix(clientDTO);
            // Batch items reach the writer here already serialized to JSON, whereas enqueue passes
            // the DataItemDTO itself.
            String fileItemContent = mGson.toJson(dataItem);

            mPointerWriter.execute(mServiceParams, headers, fileItemContent);
        }
    }

    /**
     * 开启上传的IntentService
     *
     * @param params
     */
    public static void startUploadService(ServiceParams params) {
        // Does nothing when the switch is off or read storage permission is missing; otherwise
        // params reach the service under the "extra_key_params" extra.
        if (UPLOAD_SWITCH_ON
                && PermissionuUtils.hasPermissions(PointerApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.putExtra("extra_key_params", params);
            UploadJobIntentService.enqueueWork(PointerApplication.getContext(), intent);
        }
    }

    /**
     * 广播接收网络状态变化，监听到网络变化自动开始启动上传服务
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        private static final String TAG = "NetworkConnectChangedReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo internetInfo = cm.getActiveNetworkInfo();
                // An upload starts only when the active network is connected and is Wi-Fi or
                // mobile; other network types are skipped.
                if (internetInfo != null && internetInfo.isConnected()) {
                    if (internetInfo.getType() == ConnectivityManager.TYPE_WIFI
                            || internetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        startUploadService(mServiceParams);
                    }
                }
            }
        }
    }

    /**
     * 创建者Builder
     */
    public Builder newBuilder() {
        // Returns a Builder prefilled with this manager's values, including the current static
        // switch. Building from it creates a new manager, which registers a new receiver in place
        // of the old one.
        return new Builder(this);
    }


    public static class Builder {

        /**
         * 指定证书类型为bks
         */
        public static final String KEY_STORE_TYPE_BKS = "bks";

        private String mBaseUrl;
        private int size;
        private boolean gzipMsg;
        private int channelId;
        private int marketId;
        private int platformId;
        private ClientDTO clientDTO;
        private String deviceId;
        private int deviceType;
        private String clientName;
        private String keyStoreClientPassword;
        private String trustName;
        private Headers headers;

        private boolean uploadSwitchOn = true;

        public Builder() {
        }

        public Builder(PointManager manager) {
            mBaseUrl = manager.mBaseUrl;
            size = manager.size;
            gzipMsg = manager.gzipMsg;
            clientName = manager.clientName;
            keyStoreClientPassword = manager.keyStoreClientPassword;
            trustName = manager.trustName;
            channelId = manager.channelId;
            marketId = manager.marketId;
            platformId = manager.platformId;
            clientDTO = manager.clientDTO;
            deviceId = manager.deviceId;
            deviceType = manager.deviceType;
            headers = manager.headers;
            // The switch is read from the static field, which the most recent build may have
            // changed.
            uploadSwitchOn = PointManager.UPLOAD_SWITCH_ON;
        }

        /**
         * 发送到服务器的地址
         *
         * @param baseUrl
         */
        public Builder baseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        /**
         * 持久化文件最大大小
         *
         * @param size 文件大小的阀值
         */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder gzipMsg(final boolean gzip) {
            gzipMsg = gzip;
            return this;
        }

        /**
         * 数据上传开关
         *
         * @param uploadSwitchOn
         */
        public Builder uploadSwitchOn(boolean uploadSwitchOn) {
            this.uploadSwitchOn = uploadSwitchOn;
            return this;
        }

        /**
         * 应用渠道标识
         *
         * @param channelId
         */
        public Builder channelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * 应用市场标识
         *
         * @param marketId
         */
        public Builder marketId(int marketId) {
            this.marketId = marketId;
            return this;
        }

        /**
         * 应用平台标识
         *
         * @param platformId
         */
        public Builder platformId(int platformId) {
            this.platformId = platformId;
            return this;
        }

        /**
         * 设置客户端信息
         *
         * @param clientDTO
         */
        public Builder clientDTO(ClientDTO clientDTO) {
            this.clientDTO = clientDTO;
            return this;
        }

        /**
         * 设置设备Id
         *
         * @param deviceId
         */
        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * 设置设备类型
         *
         * @param deviceType
         */
        public Builder deviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        /**
         * 设置https客户端认证私钥文件名
         *
         * @param clientName
         * @param keyStoreClientPassword
         * @param trustName
         */
        public Builder authentic(String clientName, String keyStoreClientPassword, String trustName) {
            this.clientName = clientName;
            this.keyStoreClientPassword = keyStoreClientPassword;
            this.trustName = trustName;
            return this;
        }

        /**
         * 设置信任证书
         *
         * @param trustName
         */
        public Builder trustStore(String trustName) {
            // trustStore alone is enough to keep the constructor's https warning quiet; the client
            // keystore name and password keep their earlier values.
            this.trustName = trustName;
            return this;
        }


        /**
         * 设置请求报文头
         *
         * @param headers
         */
        public Builder headers(Headers headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Construction does all the setup: it registers a receiver and may throw AnalysisException
         * or GlobalException.
         */
        public PointManager build() {
            return new PointManager(this);
        }
    }
}
