/*
 * Sends one heartbeat report per run, but only while a session token exists, carrying a stage
 * status, a bound or unbound device flag, the current time and the last known coordinates. One
 * request object is refilled on every run, and the stage field carries state from run to run: it
 * moves from the app-open value to the online value after the first successful reply and is never
 * set back.
 */
package com.torberel.sc.avacar.heartbeat;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.bean.Location;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.RxSchedulers;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.Reqheartbeat;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SessionStore;

/**
 * @des: 心跳检测任务
 */
public class HeartbeatTask implements Runnable {

    /**
     * Reused across runs, so each send overwrites these fields through setdata instead of building
     * a new request.
     */
    private Reqheartbeat heartbeat = new Reqheartbeat();
    // 0 until the first heartbeat succeeds, then 1
    private long heartbeatStage = 0;

    @Override
    public void run() {
        // Catching here keeps any exception thrown while reading session data or building the
        // request from leaving run().
        try {
            sendHeartbeat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendHeartbeat() {
        // Without a token nothing is sent and the stage stays as it was.
        if (TextUtils.isEmpty(SessionStore.getToken())) {
            return;
        }

        int status = 0;
        int obdStatus;

        String pin = SessionStore.getPin();

        if (heartbeatStage == 0) {
            status = Reqheartbeat.TYPE.TYPE_APPOPEN.value;
        } else if (heartbeatStage == 1) {
            status = Reqheartbeat.TYPE.TYPE_ONLINE.value;
        }

        // A null or empty pin counts as unbound, and any other pin as bound.
        if (TextUtils.isEmpty(pin)) {
            obdStatus = Reqheartbeat.OBD_STATE.OBD_UNBIND.value;
        } else {
            obdStatus = Reqheartbeat.OBD_STATE.OBD_BIND.value;
        }

        heartbeat.setdata(status, obdStatus, System.currentTimeMillis(),
                Location.getInstance().getmLongitude(), Location.getInstance().getmLatitude());

        Logger.info("heartBeat->", heartbeat.toString());

        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .reportHeartbeat(heartbeat)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<BaseResp>() {
                    @Override
                    public void accept(BaseResp response) throws Exception {
                        if (!response.isSuccess()) {
                            ResponseErrorHandler.handleErrorCode(response.getErrorCode());
                            Logger.debug("heartBeat->", "failed，erorcode：" + response.getErrorCode());
                        } else {
                            Logger.debug("heartBeat->", "success.");
                            // Only a successful reply sets this, so after error codes or transport
                            // failures the next run still reports app-open.
                            heartbeatStage = 1;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug("heartBeat->", "failed," + throwable.getMessage());
                    }
                });
    }
}
