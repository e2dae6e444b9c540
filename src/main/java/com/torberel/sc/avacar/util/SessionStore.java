/*
 * Stores the logged-in session and user profile in SecurePrefs under fixed keys: tokens, ids,
 * phone, nickname, vehicle data and a VIN-to-model lookup. Token, user id, device id and IP are
 * also cached in static fields. Their setters write both the field and SecurePrefs, and their
 * getters reload from SecurePrefs only while the cached value is empty per Utils2.isEmpty. All
 * other values are read and written straight through SecurePrefs on every call. saveVinModel and
 * getVinModelName keep the VIN list as Gson JSON in a single entry.
 */
package com.torberel.sc.avacar.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.bean.Vins;

import java.util.ArrayList;
import java.util.List;

public class SessionStore {
    /**
     * These caches last only as long as the process; after a restart, the first get call fills
     * them again from SecurePrefs.
     */
    private static String token = null;
    private static String userId = null;
    private static String deviceId = null;
    private static String ip = null;
    private static String defaultValue = "";

    /**
     * MyApplication.instance must be set before any method here runs, because every read and write
     * passes it to SecurePrefs.
     */
    private static MyApplication getAppContext() {
        return MyApplication.instance;
    }

    public static void setDeviceId(String value) {
        deviceId = value;
        SecurePrefs.putSecureString(getAppContext(), "deviceId", value);
    }

    /**
     * Once a non-empty value is cached, later calls skip SecurePrefs. A value written to the
     * deviceId key without going through setDeviceId is then not seen.
     */
    public static String getDeviceId() {

        if (Utils2.isEmpty(deviceId)) {
            deviceId = SecurePrefs.getSecureString(getAppContext(), "deviceId");
        }
        return deviceId;
    }


    public static void setUserId(String userId) {
        SessionStore.userId = userId;
        SecurePrefs.putSecureString(getAppContext(), "userId", userId);
    }

    public static String getUserId() {
        if (Utils2.isEmpty(userId)) {
            userId = SecurePrefs.getSecureString(getAppContext(), "userId");
        }
        return userId;
    }

    /**
     * Writing "" here also empties the cache, so the next getToken reads SecurePrefs again.
     */
    public static void setToken(String token) {
        SessionStore.token = token;
        SecurePrefs.putSecureString(getAppContext(), "token", token);
    }

    public static void setRefreshToken(String refreshtoken) {

        SecurePrefs.putSecureString(getAppContext(), "refreshtoken", refreshtoken);
    }

    /**
     * The refresh and web tokens are not cached and are read from SecurePrefs on every call.
     */
    public static String getRefreshToken() {

        return SecurePrefs.getSecureString(getAppContext(), "refreshtoken");
    }

    /**
     * Written as decimal text through putSecureString.
     */
    public static void setExpireTime(long exptiem) {
        SecurePrefs.putSecureString(getAppContext(), "EXPTIME", String.valueOf(exptiem));
    }

    public static void setWebToken(String webtoken) {

        SecurePrefs.putSecureString(getAppContext(), "webToken", webtoken);
    }

    public static String getWebToken() {
        return SecurePrefs.getSecureString(getAppContext(), "webToken");
    }

    public static String getToken() {
        if (Utils2.isEmpty(token)) {
            token = SecurePrefs.getSecureString(getAppContext(), "token");
        }
        return token;
    }


    public static void setPhone(String phone) {
        SecurePrefs.putSecureString(getAppContext(), "phone", phone);
    }

    public static String getPhone() {
        return SecurePrefs.getSecureString(getAppContext(), "phone");
    }

    public static String getNickname() {
        return SecurePrefs.getSecureString(getAppContext(), "nickname");
    }

    public static void setNickname(String disPlayname) {
        SecurePrefs.putSecureString(getAppContext(), "nickname", disPlayname);
    }

    public static String getUserIcon() {
        return SecurePrefs.getSecureString(getAppContext(), "usericon");
    }

    public static void setUserIcon(String userIcon) {
        SecurePrefs.putSecureString(getAppContext(), "usericon", userIcon);
    }

    public static String getPin() {
        return SecurePrefs.getSecureString(getAppContext(), "pin");
    }

    /**
     * Changing the PIN also clears the saved OBD MAC address and VIN, so neither carries over to
     * the new PIN.
     */
    public static void setPin(String pin) {
        SecurePrefs.putSecureString(getAppContext(), "pin", pin);
        setObdMac("");//清除obdMac地址
        setVin("");
    }

    public static void setObdMac(String value) {
        SecurePrefs.putSecureString(getAppContext(), "obd_mac", value);
    }

    public static String getVin() {
        return SecurePrefs.getSecureString(getAppContext(), "vin");
    }

    public static void setVin(String vin) {
        SecurePrefs.putSecureString(getAppContext(), "vin", vin);
    }

    public static void setHomeUserInfo(String value) {
        SecurePrefs.putSecureString(getAppContext(), "svw_home_user_info", value);
    }

    public static String getHomeUserInfo() {
        return SecurePrefs.getSecureString(getAppContext(), "svw_home_user_info");
    }

    public static void setHomeUserAcc(String homeUserAcc) {
        SecurePrefs.putSecureString(getAppContext(), "svw_home_user_acc", homeUserAcc);
    }

    public static String getHomeUserAcc() {
        return SecurePrefs.getSecureString(getAppContext(), "svw_home_user_acc");
    }

    public static void setVehicleImg(String vehicleImg) {

        SecurePrefs.putSecureString(getAppContext(), "vehicleImg", vehicleImg);
    }

    public static String getVehicleImg() {
        return SecurePrefs.getSecureString(getAppContext(), "vehicleImg");

    }

    public static void setIp(String value) {
        ip = value;
        SecurePrefs.putSecureString(getAppContext(), "ip", value);
    }

    public static String getIp() {
        if (Utils2.isEmpty(ip)) {
            ip = SecurePrefs.getSecureString(getAppContext(), "ip");
        }
        return ip;
    }

    /**
     * Adds a VIN with its model name and code to the stored list unless that VIN is already there.
     * An existing entry is kept as it is, even if the new model name differs. An empty VIN or
     * model name is ignored, while modelCode may be empty. Example: with A stored, saving A again
     * writes the same list, and saving B gives [A, B].
     */
    public static void saveVinModel(String vin, String modelName, String modelCode) {
        if (TextUtils.isEmpty(vin) || TextUtils.isEmpty(modelName)) {
            return;
        }
        Vins vins = null;
        String vinModels = SecurePrefs.getSecureString(getAppContext(), "vin_model");
        // No stored list yet: start a new one that holds only this VIN.
        if (TextUtils.isEmpty(vinModels)) {

            vins = new Vins();
            List<Vins.VinModelName> list = new ArrayList<>();
            Vins.VinModelName model = new Vins.VinModelName(vin, modelName, modelCode);
            list.add(model);
            vins.data = list;
        } else {
            try {
                Gson gson = new Gson();
                vins = gson.fromJson(vinModels, Vins.class);
                // A list that parses to null or comes back empty is replaced by a fresh list
                // holding only this VIN.
                if (vins == null || vins.data == null || vins.data.size() == 0) {
                    vins = new Vins();
                    List<Vins.VinModelName> list = new ArrayList<>();
                    Vins.VinModelName model = new Vins.VinModelName(vin, modelName, modelCode);
                    list.add(model);
                    vins.data = list;
                } else {
                    boolean containVin = false;
                    for (Vins.VinModelName m : vins.data) {
                        if (vin.equals(m.vin)) {
                            containVin = true;
                            break;
                        }

                    }
                    if (!containVin) {
                        Vins.VinModelName model = new Vins.VinModelName(vin, modelName, modelCode);
                        vins.data.add(model);
                    }
                }
            } catch (Exception e) {
                // If the JSON cannot be parsed, fromJson throws before vins is assigned, so vins
                // stays null and the stored list is not rewritten.
                e.printStackTrace();
            }

        }

        // Writes the list back only when one was built or extended.
        if (vins != null) {
            SecurePrefs.putSecureString(getAppContext(), "vin_model",
                    new Gson().toJson(vins));
        }
    }

    /**
     * Returns a new VinModelName copied from the first stored entry whose vin equals the argument.
     * It returns null when vin is empty, nothing is stored, the JSON cannot be parsed or no entry
     * matches.
     */
    public static Vins.VinModelName getVinModelName(String vin) {
        if (!TextUtils.isEmpty(vin)) {
            String vinModels = SecurePrefs.getSecureString(getAppContext(), "vin_model");
            if (!TextUtils.isEmpty(vinModels)) {
                try {
                    Gson gson = new Gson();
                    Vins vins = gson.fromJson(vinModels, Vins.class);
                    if (vins != null && vins.data != null && vins.data.size() != 0) {
                        for (Vins.VinModelName m : vins.data) {
                            if (vin.equals(m.vin)) {
                                Vins.VinModelName name = new Vins.VinModelName();
                                name.vin = vin;
                                name.modelName = m.modelName;
                                name.modelCode = m.modelCode;
                                return name;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return null;
    }

}
