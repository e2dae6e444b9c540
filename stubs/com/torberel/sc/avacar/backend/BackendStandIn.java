/*
 * Stand-in for the app's backend server (the carservice API behind ApiUrls), which can't be had.
 * It answers the app's Retrofit calls and its plain HTTP channels from state held in memory:
 * accounts with SMS codes, graphic captchas and tokens; the vehicle, trips, parking and car data
 * the app uploads; rankings, honours, medals and gold worked out from those; dealers and
 * bookings from the data file beside it (dealers.json). Start it with main (README) or start(port).
 */
package com.torberel.sc.avacar.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torberel.sc.avacar.net.entity.req.ReqUploadTrip;
import com.torberel.sc.avacar.util.AesEncryptor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Answers each request by dispatching on its method plus the path left after the first three
 * segments, under a lock on this instance, so one request at a time changes the maps and lists.
 * Calls needing no token are matched first; any other call looks up the Authorization header as an
 * access token in sessions and fails with 10301 once that token's expiry has passed. Handlers
 * return ok or fail envelopes; handle sends JSON, sends byte arrays as octet-stream, and sends a
 * null answer as an empty 404. start must run before any call that builds a URL, since base and
 * the dialog's files are set there.
 */
public class BackendStandIn {

    static final long ACCESS_TOKEN_MILLIS = 2 * 60 * 60 * 1000L;
    static final long REFRESH_TOKEN_MILLIS = 30L * 24 * 60 * 60 * 1000L;
    static final int WRONG_PASSWORDS_BEFORE_CAPTCHA = 3;
    static final int SMS_CODES_BEFORE_CAPTCHA = 3;
    /** Litres per 100 km a trip is measured against for the fuel honour. */
    static final double BASE_FUEL = 8.0;
    /** The mileage honour's steps: every 50 km, as the app reads a reached mileage as target - 50. */
    static final double[] MILEAGE_TARGETS = new double[20000];
    static {
        for (int i = 0; i < MILEAGE_TARGETS.length; i++) MILEAGE_TARGETS[i] = 50 * (i + 1);
    }
    static final double[] FUEL_TARGETS = {1, 5, 10, 30, 50, 100, 200, 500};
    static final double[] CLEAN_TRIP_TARGETS = {10, 50, 100, 300, 500, 1000, 2000, 5000};

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private HttpServer server;
    private String base;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Integer> smsRequests = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Integer> wrongPasswords = new HashMap<>();
    final Map<String, String> authCodes = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Trip> trips = new ArrayList<>();
    final List<Booking> bookings = new ArrayList<>();
    final List<String> collected = new ArrayList<>();
    final List<String> logs = new ArrayList<>();
    private String clientSecretKey;
    private int nextUserId = 1000;
    private int nextOrder = 1;

    static class Account {
        String userId, mobile, password, nickname = "", userIcon = "", pin = "", vin = "", plate = "", vehicleImg = "";
        String vehicleType = "";
        int pushMsg = 1;
        /** A CRM log-in is bound once the owner has confirmed the phone by SMS (mobileidentify). */
        boolean crmBound;
        /** The CRM member card: NORMAL_CARD, SILVER_CARD or BLACK_CARD. */
        String memberLevel = "NORMAL_CARD";
        int gold;
        final List<String> signDays = new ArrayList<>();
        final List<JsonObject> goldLog = new ArrayList<>();
        final Set<String> medals = new LinkedHashSet<>();
        final Map<String, Integer> readMilestones = new HashMap<>();
        final List<JsonObject> questions = new ArrayList<>();
        final Set<String> dealers = new LinkedHashSet<>();
        JsonObject park, carData;
        long lastBeat;
    }

    static class Session {
        String userId, accessToken, refreshToken;
        long accessExpiry, refreshExpiry;
    }

    static class Trip {
        String userId;
        ReqUploadTrip req;
        long start, end;
        double mileage, fuel, minutes;
        String statusCode;
    }

    static class Booking {
        String userId, orderNo, dealerCode, dealerName, appointDate, appointTime, packageCode;
        int appointType, status = 1;
        long time;
    }

    public BackendStandIn() {
        InputStream in = BackendStandIn.class.getResourceAsStream("dealers.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new BackendStandIn().start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/");
    }

    public synchronized BackendStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        JsonObject dialog = data.getAsJsonObject("dialog");
        files.put("ops-" + dialog.get("diaId").getAsInt() + ".html", dialog.get("page").getAsString().getBytes(StandardCharsets.UTF_8));
        files.put("ops-" + dialog.get("diaId").getAsInt() + ".png", Base64.getDecoder().decode(drawCode("")));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last sent to this phone, as the server's log shows it; null once used. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The server's log: SMS codes and captcha codes sent, uploads received. */
    public synchronized List<String> log() {
        return new ArrayList<>(logs);
    }

    /** Lets every access token run out, as after ACCESS_TOKEN_MILLIS; refresh tokens stay. */
    public synchronized void expireAccessTokens() {
        for (Session s : sessions.values()) s.accessExpiry = 0;
    }

    private void log(String line) {
        logs.add(line);
        System.out.println("[backend] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }
        Object answer;
        int status = 200;
        try {
            synchronized (this) {
                answer = route(ex.getRequestMethod(), path, query, body, ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = fail("10001", String.valueOf(e));
        }
        byte[] out;
        String type = "application/json;charset=UTF-8";
        if (answer == null) {
            status = 404;
            out = new byte[0];
        } else if (answer instanceof byte[]) {
            out = (byte[]) answer;
            type = "application/octet-stream";
        } else {
            out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // the bundled medal page asks from the app's own pages, with its token
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.getResponseHeaders().set("Access-Control-Allow-Headers", "Authorization");
        // a file is sent without its length, in chunks, when avacar.backend.chunked is set
        boolean chunked = answer instanceof byte[] && Boolean.getBoolean("avacar.backend.chunked");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : chunked ? 0 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Object route(String method, String path, Map<String, String> q, byte[] body, HttpExchange ex) {
        String[] seg = path.split("/");
        String tail = seg.length > 3 ? path.substring(path.indexOf('/', path.indexOf('/', path.indexOf('/') + 1) + 1) + 1) : path;
        String key = method + " " + tail;
        JsonObject in = json(body);
        if ("OPTIONS".equals(method)) return new byte[0];

        if (path.startsWith("files/")) {
            return files.containsKey(path.substring(6)) ? files.get(path.substring(6)) : releaseFile(path.substring(6));
        }
        // calls that need no token
        switch (key) {
            case "GET users/smsCode": return smsCode(q.get("mobile"), q.get("type"));
            case "POST users/smsCodeValidate": return validateSms(in);
            case "GET users/captcha": return captcha(q.get("mobile"));
            case "GET users/actions/uniqMoble": return accounts.containsKey(q.get("mobile")) ? fail("10103", "手机号已注册") : ok(null);
            case "POST users/register": return register(in);
            case "POST users/loginAndCaptcha": return login(in);
            case "POST users/forgetPassword": return forgetPassword(in);
            case "POST users/refreshToken": return refresh(ex.getRequestHeaders().getFirst("Authorization"));
            case "POST crm/login": return crmLogin(in);
            case "POST crm/mobileidentify": return crmIdentify(in);
            case "GET version/getnewversion": return version(q);
            case "POST datas/actions/getClientSecretKey": return secretKey();
            case "POST datas/actions/collection": return collection(ex, body);
            default:
        }
        Session s = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        if (s == null) return fail("10303", "token无效");
        if (s.accessExpiry < System.currentTimeMillis()) return fail("10301", "token已过期");
        Account a = byId(s.userId);
        if (a == null) return fail("10303", "用户不存在");

        if (path.contains("/user/signIn/")) return signIn(a, seg[seg.length - 1]);
        if (path.contains("/user/checkSignIn/")) return checkSignIn(a, seg[seg.length - 1]);
        if (path.contains("/medal/medalAmount/")) return medalAmount(seg[seg.length - 1]);
        if (path.contains("/vehicle/route/")) return tripDetail(a, seg[seg.length - 1]);
        if (path.contains("/vehicle/delRoute/")) return deleteTrip(a, seg[seg.length - 1]);
        if (path.contains("/crm/userinfo/")) return crmInfo(seg[seg.length - 1]);
        switch (key) {
            case "DELETE users/logout": sessions.remove(s.accessToken); return ok(null);
            case "GET user/personalCenter": return ok(userInfo(a));
            case "POST user/nickname": a.nickname = str(in, "nickname"); return ok(null);
            case "POST user/userIcon": a.userIcon = store("icon-" + a.userId, multipartFile(body)); return ok(new com.google.gson.JsonPrimitive(a.userIcon));
            case "POST users/actions/mobile": return changeMobile(a, s, in);
            case "POST users/actions/obd-bind": return bind(a, in);
            case "POST users/actions/obd-unbind": a.pin = ""; a.vin = ""; log("unbound " + a.userId); return ok(null);
            case "POST users/actions/update-vin": a.vin = str(in, "vin"); log("vin of " + a.userId + ": " + a.vin); return ok(null);
            case "POST users/uploadObdLog":
                if (path.startsWith("api/v2/")) store("obdlog-" + a.userId + "-" + System.currentTimeMillis(), multipartFile(body));
                log("obd log " + a.userId + " " + (path.startsWith("api/v2/") ? body.length + " bytes" : str(in, "type") + ": " + str(in, "log")));
                return ok(null);
            case "PUT report/online": a.lastBeat = System.currentTimeMillis(); log("heartbeat " + a.userId + " " + in); return ok(null);
            case "GET user/personalSetting": return settings(a);
            case "POST user/userMsgState": a.pushMsg = parseInt(str(in, "isPushMsg"), a.pushMsg); return ok(null);
            case "POST user/userQuestion": a.questions.add(in); log("question " + a.userId + " " + in); return ok(null);
            case "POST vehicle/actions/route-up": return uploadRoute(a, in);
            case "GET vehicle/route-catalog": return catalog(a, q);
            case "POST park/carPark": a.park = in; log("park of " + a.userId + ": " + in); return ok(null);
            case "GET park/lastPark": return lastPark(a);
            case "POST maintain/saveMaintainData":
                a.carData = json(decrypt(str(in, "obdData")).getBytes(StandardCharsets.UTF_8));
                log("car data of " + a.userId + ": " + a.carData);
                return ok(null);
            case "GET vehicle": return carInfo(a, q.get("vin"));
            case "POST vehicle": a.vin = str(in, "vin"); a.plate = str(in, "plateNumber"); a.vehicleType = str(in, "name"); return ok(null);
            case "GET vehicleStatus": return faultCodes(a, q.get("version"));
            case "GET dealer/modelName": return modelName(q.get("vin"));
            case "POST uploadVehicleImg":
                // without a picture the default one is set again
                if (body.length == 0) { a.vehicleImg = ""; return ok(new com.google.gson.JsonPrimitive("true")); }
                a.vehicleImg = store("car-" + a.userId, multipartFile(body)); return ok(new com.google.gson.JsonPrimitive(a.vehicleImg));
            case "GET social/init": return social(a);
            case "GET billboard/driveTop": return billboard(a, parseInt(q.get("type"), 1));
            case "GET honor/detail": return honorDetail(a);
            case "GET honor/milestone": return milestones(a, parseInt(q.get("pageIndex"), 1), parseInt(q.get("pageSize"), 10));
            case "POST honor/hintsClean": return cleanHints(a, str(in, "type"));
            case "GET medal/list": return medalList(a);
            case "POST medal/activationMedal": a.medals.add(q.get("medalId")); log("medal " + q.get("medalId") + " of " + a.userId); return ok(null);
            case "POST user/getGoldDetail": return goldDetail(a, in);
            case "GET dialog/getDialog/2": return opsDialog();
            case "PUT dialog/getVisits": log("dialog visit " + q.get("diaId") + " type " + q.get("diaType")); return ok(null);
            case "GET dealer/nearby": return dealers(a, q, null);
            case "GET dealer/rescue": return dealers(a, q, "rescue");
            case "GET dealer/collectAndNearby": return myDealers(a, q);
            case "GET dealer/often": return oftenDealer(a, q);
            case "GET dealer/collectDealer": a.dealers.clear(); a.dealers.add(q.get("code")); return ok(null);
            case "GET dealer/cancelDealer": a.dealers.remove(q.get("code")); return ok(null);
            case "GET dealer/bookingPackage": return ok(data.get("packages"));
            case "GET dealer/bookingResource": return ok(freeSlots(q.get("dealerCode"), q.get("appointDate")));
            case "POST dealer/maintenance": return book(a, in);
            case "GET dealer/maintenance": return bookingList(a, q.get("month"));
            case "POST dealer/maintenanceCancel": return cancelBooking(a, str(in, "orderNo"));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject smsCode(String mobile, String type) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail("10101", "手机号格式错误");
        if ("1".equals(type) && accounts.containsKey(mobile)) return fail("10103", "手机号已注册");
        if ("2".equals(type) && !accounts.containsKey(mobile)) return fail("10102", "手机号未注册");
        int count = smsRequests.merge(mobile, 1, Integer::sum);
        if (count > SMS_CODES_BEFORE_CAPTCHA) return fail("10117", "需要图形验证码");
        String code = digits(6);
        smsCodes.put(mobile, code);
        log("SMS to " + mobile + " (type " + type + "): " + code);
        JsonObject d = new JsonObject();
        d.addProperty("captchaImg", "");
        return ok(d);
    }

    private JsonObject validateSms(JsonObject in) {
        String mobile = str(in, "mobile");
        String captchaKey = str(in, "captchaKey");
        if (captchaKey != null && !captchaKey.isEmpty()) {
            String expected = captchas.remove(captchaKey);
            if (expected == null || !expected.equalsIgnoreCase(str(in, "captchaValue"))) return fail("10117", "图形验证码错误");
            smsRequests.remove(mobile);
        } else if (smsRequests.getOrDefault(mobile, 0) > SMS_CODES_BEFORE_CAPTCHA) {
            return fail("10117", "需要图形验证码");
        }
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(str(in, "smsCode"))) return fail("10104", "验证码错误或已使用");
        smsCodes.remove(mobile);
        String authCode = token();
        authCodes.put(authCode, mobile);
        JsonObject d = new JsonObject();
        d.addProperty("authCode", authCode);
        return ok(d);
    }

    private JsonObject captcha(String mobile) {
        String code = digits(4);
        String captchaKey = token();
        captchas.put(captchaKey, code);
        log("captcha for " + mobile + " (" + captchaKey + "): " + code);
        JsonObject d = new JsonObject();
        d.addProperty("captcha", drawCode(code));
        d.addProperty("captchaKey", captchaKey);
        return ok(d);
    }

    private boolean useAuthCode(String authCode, String mobile) {
        return authCode != null && mobile != null && mobile.equals(authCodes.remove(authCode));
    }

    private JsonObject register(JsonObject in) {
        String mobile = str(in, "mobile");
        if (accounts.containsKey(mobile)) return fail("10103", "手机号已注册");
        if (!useAuthCode(str(in, "authCode"), mobile)) return fail("10104", "验证码错误或已使用");
        String password = str(in, "password");
        if (password == null || password.length() < 6) return fail("10110", "密码格式错误");
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.mobile = mobile;
        a.password = password;
        a.nickname = in.has("nickname") && !in.get("nickname").isJsonNull() ? str(in, "nickname") : "用户" + mobile.substring(7);
        accounts.put(mobile, a);
        log("registered " + mobile + " as " + a.userId);
        return ok(loginData(a, newSession(a)));
    }

    private JsonObject login(JsonObject in) {
        String mobile = str(in, "mobile");
        Account a = accounts.get(mobile);
        if (a == null) return fail("10102", "手机号未注册");
        String captchaKey = str(in, "captchaKey");
        if (captchaKey != null) {
            String expected = captchas.remove(captchaKey);
            if (expected == null || !expected.equalsIgnoreCase(str(in, "captchaValue"))) return fail("10117", "图形验证码错误");
        } else if (wrongPasswords.getOrDefault(mobile, 0) >= WRONG_PASSWORDS_BEFORE_CAPTCHA) {
            return fail("10117", "需要图形验证码");
        }
        if (!a.password.equals(str(in, "password"))) {
            wrongPasswords.merge(mobile, 1, Integer::sum);
            return fail("10105", "密码错误");
        }
        wrongPasswords.remove(mobile);
        return ok(loginData(a, newSession(a)));
    }

    private JsonObject forgetPassword(JsonObject in) {
        String mobile = str(in, "mobile");
        Account a = accounts.get(mobile);
        if (a == null) return fail("10102", "手机号未注册");
        if (!useAuthCode(str(in, "authCode"), mobile)) return fail("10104", "验证码错误或已使用");
        a.password = str(in, "newPassword");
        sessions.values().removeIf(s -> s.userId.equals(a.userId));
        JsonObject d = new JsonObject();
        d.addProperty("userId", a.userId);
        d.addProperty("jumpTo", "login");
        d.addProperty("token", "");
        return ok(d);
    }


    private JsonObject refresh(String refreshToken) {
        for (Session s : sessions.values()) {
            if (s.refreshToken.equals(refreshToken) && s.refreshExpiry > System.currentTimeMillis()) {
                sessions.remove(s.accessToken);
                s.accessToken = token();
                s.accessExpiry = System.currentTimeMillis() + ACCESS_TOKEN_MILLIS;
                sessions.put(s.accessToken, s);
                JsonObject d = new JsonObject();
                d.addProperty("accessToken", s.accessToken);
                d.addProperty("accessTokenExprTime", (int) (ACCESS_TOKEN_MILLIS / 1000));
                return ok(d);
            }
        }
        return fail("10304", "请重新登录");
    }

    private Session newSession(Account a) {
        Session s = new Session();
        s.userId = a.userId;
        s.accessToken = token();
        s.refreshToken = token();
        s.accessExpiry = System.currentTimeMillis() + ACCESS_TOKEN_MILLIS;
        s.refreshExpiry = System.currentTimeMillis() + REFRESH_TOKEN_MILLIS;
        sessions.put(s.accessToken, s);
        return s;
    }

    private JsonObject tokenData(Session s) {
        JsonObject t = new JsonObject();
        t.addProperty("accessToken", s.accessToken);
        t.addProperty("refreshToken", s.refreshToken);
        t.addProperty("accessTokenForWeb", s.accessToken);
        t.addProperty("accessTokenExprTime", s.accessExpiry);
        t.addProperty("refreshTokenExprTime", s.refreshExpiry);
        t.addProperty("accessTokenForWebExprTime", s.accessExpiry);
        return t;
    }

    private JsonObject loginData(Account a, Session s) {
        JsonObject d = new JsonObject();
        d.addProperty("flag", a.userId);
        d.addProperty("mobile", a.mobile);
        d.addProperty("nickname", a.nickname);
        d.addProperty("pin", a.pin);
        d.addProperty("vin", a.vin);
        d.addProperty("mac", "");
        d.addProperty("vehicleImg", a.vehicleImg);
        d.addProperty("userIcon", a.userIcon);
        d.add("token", tokenData(s));
        return d;
    }

    private JsonObject crmLogin(JsonObject in) {
        Account a = accounts.get(str(in, "username"));
        if (a == null || !a.password.equals(str(in, "password"))) return fail("10105", "账号或密码错误");
        return ok(crmData(a, false));
    }

    /** The identity check of an unbound CRM log-in: the SMS code (type 4) and the auth code it was given. */
    private JsonObject crmIdentify(JsonObject in) {
        String mobile = str(in, "mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(str(in, "smsCode"))) return fail("10104", "验证码错误或已使用");
        Account a = accounts.get(mobile);
        if (a == null || !useAuthCode(str(in, "authCode"), mobile) || !a.userId.equals(str(in, "uuid"))) return fail("10106", "身份校验失败");
        smsCodes.remove(mobile);
        boolean brandNew = !a.crmBound;
        a.crmBound = true;
        return ok(crmData(a, brandNew));
    }

    private JsonObject crmData(Account a, boolean brandNew) {
        JsonObject d = new JsonObject();
        d.addProperty("userIsBrandNew", brandNew);
        d.addProperty("bind", a.crmBound);
        d.addProperty("crmLoginSuccess", true);
        JsonObject info = crmAccount(a);
        if (!a.crmBound) {
            String authCode = token();
            authCodes.put(authCode, a.mobile);
            info.addProperty("authCode", authCode);
        } else {
            JsonObject domain = loginData(a, newSession(a));
            domain.addProperty("mobile", Long.parseLong(a.mobile));
            d.add("loginDomain", domain);
        }
        d.add("crmAcctInfo", info);
        return d;
    }

    private JsonObject crmAccount(Account a) {
        JsonObject c = new JsonObject();
        c.addProperty("userId", a.userId);
        c.addProperty("uuid", a.userId);
        c.addProperty("userName", a.mobile);
        c.addProperty("name", a.nickname);
        c.addProperty("mobile", a.mobile);
        c.addProperty("phone", a.mobile);
        c.addProperty("memberNumber", "M" + a.userId);
        c.addProperty("memberLevel", a.memberLevel);
        c.addProperty("totalIntegral", String.valueOf(a.gold));
        c.addProperty("laveIntegral", String.valueOf(a.gold));
        return c;
    }

    private JsonObject crmInfo(String uid) {
        Account a = byId(uid);
        // only an account bound through the CRM log-in has a member card
        return a == null ? fail("10102", "用户不存在") : ok(a.crmBound ? crmAccount(a) : null);
    }

    private JsonObject changeMobile(Account a, Session s, JsonObject in) {
        String newMobile = str(in, "newMobile");
        if (accounts.containsKey(newMobile)) return fail("10103", "手机号已注册");
        if (!useAuthCode(str(in, "oldMobileAuthCode"), a.mobile) || !useAuthCode(str(in, "newMobileAuthCode"), newMobile)) {
            return fail("10104", "验证码错误或已使用");
        }
        accounts.remove(a.mobile);
        a.mobile = newMobile;
        accounts.put(newMobile, a);
        return ok(null);
    }

    private JsonObject bind(Account a, JsonObject in) {
        String vin = str(in, "vin");
        for (Account other : accounts.values()) {
            if (other != a && vin != null && vin.equals(other.vin)) return fail("10201", "该车辆已被绑定");
        }
        a.pin = str(in, "pin");
        a.vin = vin;
        log("bound " + a.userId + " to " + vin);
        return ok(null);
    }

    private JsonObject userInfo(Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("userMobile", a.mobile);
        d.addProperty("userIcon", a.userIcon);
        d.addProperty("pin", a.pin);
        d.addProperty("nickname", a.nickname);
        return d;
    }

    private JsonObject settings(Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("isPushMsg", a.pushMsg);
        JsonArray questions = new JsonArray();
        String[][] list = {{"1", "连接问题", "0"}, {"2", "数据问题", "0"}, {"11", "无法连接设备", "1"}, {"21", "里程不准确", "2"}};
        for (String[] item : list) {
            JsonObject o = new JsonObject();
            o.addProperty("dictKey", item[0]);
            o.addProperty("dictValue", item[1]);
            o.addProperty("parentId", item[2]);
            questions.add(o);
        }
        d.add("questionList", questions);
        d.add("urlList", new JsonArray());
        return ok(d);
    }

    // ---------------------------------------------------------------- vehicle and trips

    private JsonObject uploadRoute(Account a, JsonObject in) {
        List<ReqUploadTrip> list = gson.fromJson(decrypt(str(in, "routeData")), new TypeToken<List<ReqUploadTrip>>() { }.getType());
        for (ReqUploadTrip r : list) {
            trips.removeIf(t -> t.userId.equals(a.userId) && t.req.getId().equals(r.getId()));
            Trip t = new Trip();
            t.userId = a.userId;
            t.req = r;
            t.start = Long.parseLong(r.getStartTime());
            t.end = Long.parseLong(r.getEndTime());
            t.mileage = parseDouble(r.getMileage());
            t.fuel = parseDouble(r.getAllFuel());
            t.minutes = parseDouble(r.getDrivingTime());
            t.statusCode = r.getStatusCode();
            trips.add(t);
            log("trip " + r.getId() + " of " + a.userId + ": " + t.mileage + " km, " + (r.getPoints() == null ? 0 : r.getPoints().size()) + " points");
        }
        return ok(null);
    }

    private List<Trip> tripsOf(String userId) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : trips) if (t.userId.equals(userId)) list.add(t);
        list.sort((x, y) -> Long.compare(y.start, x.start));
        return list;
    }

    private JsonObject tripEntry(Trip t) {
        ReqUploadTrip r = t.req;
        JsonObject o = new JsonObject();
        o.addProperty("id", r.getId());
        o.addProperty("startTime", r.getStartTime());
        o.addProperty("endTime", r.getEndTime());
        o.addProperty("mileage", r.getMileage());
        o.addProperty("avgFuel", r.getAvgFuel());
        o.addProperty("allFuel", r.getAllFuel());
        o.addProperty("startLon", r.getStartLon());
        o.addProperty("startLat", r.getStartLat());
        o.addProperty("endLon", r.getEndLon());
        o.addProperty("endLat", r.getEndLat());
        o.addProperty("urgentSpeedUp", String.valueOf(r.getUrgentSpeedUp()));
        o.addProperty("urgentBrake", String.valueOf(r.getUrgentBrake()));
        o.addProperty("maxSpeed", String.valueOf(r.getMaxSpeed()));
        return o;
    }

    /** year and month 0 give the latest trips as a flat list (home screen), else one month's page. */
    private JsonObject catalog(Account a, Map<String, String> q) {
        int year = parseInt(q.get("year"), 0), month = parseInt(q.get("month"), 0);
        int page = Math.max(1, parseInt(q.get("pageIndex"), 1)), size = Math.max(1, parseInt(q.get("pageSize"), 10));
        List<Trip> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (Trip t : tripsOf(a.userId)) {
            c.setTimeInMillis(t.start);
            if (year == 0 && month == 0 || c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) list.add(t);
        }
        JsonArray entries = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) entries.add(tripEntry(list.get(i)));
        if (year == 0 && month == 0) return ok(entries);
        JsonObject d = new JsonObject();
        d.addProperty("total", list.size());
        d.addProperty("pageNum", page);
        d.addProperty("pages", (list.size() + size - 1) / size);
        d.add("list", entries);
        return ok(d);
    }

    private JsonObject tripDetail(Account a, String routeId) {
        for (Trip t : tripsOf(a.userId)) {
            if (t.req.getId().equals(routeId)) {
                JsonObject d = tripEntry(t);
                d.addProperty("drivingTime", t.req.getDrivingTime());
                d.addProperty("vehicleId", t.req.getVehicleId());
                d.addProperty("userId", a.userId);
                JsonArray points = new JsonArray();
                if (t.req.getPoints() != null) {
                    for (ReqUploadTrip.PointsBean p : t.req.getPoints()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("routeId", routeId);
                        o.addProperty("lon", p.getLon());
                        o.addProperty("lat", p.getLat());
                        o.addProperty("userId", a.userId);
                        points.add(o);
                    }
                }
                d.add("points", points);
                return ok(d);
            }
        }
        return fail("10202", "行程不存在");
    }

    private JsonObject deleteTrip(Account a, String routeId) {
        boolean removed = trips.removeIf(t -> t.userId.equals(a.userId) && t.req.getId().equals(routeId));
        if (removed) log("deleted trip " + routeId + " of " + a.userId);
        return removed ? ok(new com.google.gson.JsonPrimitive("true")) : fail("10202", "行程不存在");
    }

    private JsonObject lastPark(Account a) {
        if (a.park == null) return ok(null);
        JsonObject d = new JsonObject();
        d.addProperty("lon", a.park.get("lon").getAsString());
        d.addProperty("lat", a.park.get("lat").getAsString());
        d.addProperty("stopTime", a.park.get("stopTime").getAsString());
        return ok(d);
    }

    private JsonObject carInfo(Account a, String vin) {
        if (vin == null || !vin.equals(a.vin)) return ok(null);
        JsonObject d = new JsonObject();
        d.addProperty("plateNumber", a.plate);
        d.addProperty("vehicleType", a.vehicleType.isEmpty() ? modelOf(vin) : a.vehicleType);
        return ok(d);
    }

    /** Model from the VIN's manufacturer code and model-year letter (positions 1-3 and 10). */
    private String modelOf(String vin) {
        if (vin == null || vin.length() != 17) return null;
        return vin.substring(0, 3) + " " + (2000 + "ABCDEFGHJKLMNPRSTVWXY".indexOf(vin.charAt(9)) + 10);
    }

    private JsonObject modelName(String vin) {
        String model = modelOf(vin);
        if (model == null) return fail("10203", "VIN无效");
        JsonObject d = new JsonObject();
        d.addProperty("vehicleModel", vin.substring(3, 8));
        d.addProperty("vehicleName", model);
        return ok(d);
    }

    /** The fault codes of the user's newest trip, explained; version is the caller's copy. */
    private JsonObject faultCodes(Account a, String version) {
        List<Trip> list = tripsOf(a.userId);
        JsonArray codes = new JsonArray();
        String status = list.isEmpty() ? "" : list.get(0).statusCode;
        for (String code : status == null ? new String[0] : status.split(",")) {
            if (code.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("statusCode", code);
            o.addProperty("statusLevel", 1);
            o.addProperty("statusLevelExplain", "请尽快检修");
            o.addProperty("statusNameExplain", "故障 " + code);
            o.addProperty("statusDescExplain", "车辆报告了故障码 " + code);
            codes.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("version", list.isEmpty() ? parseInt(version, 0) : (int) (list.get(0).end / 1000));
        d.add("data", codes);
        return ok(d);
    }

    // ---------------------------------------------------------------- social, honours, gold

    /** Litres a trip used less than BASE_FUEL per 100 km would have. */
    private static double saved(Trip t) {
        return Math.max(0, t.mileage * BASE_FUEL / 100 - t.fuel);
    }

    private double sum(List<Trip> list, boolean fuelSaved) {
        double total = 0;
        for (Trip t : list) total += fuelSaved ? saved(t) : t.mileage;
        return total;
    }

    private int cleanTrips(List<Trip> list) {
        int n = 0;
        for (Trip t : list) if (t.statusCode == null || t.statusCode.isEmpty()) n++;
        return n;
    }

    private int reached(double value, double[] targets) {
        int level = 0;
        while (level < targets.length && value >= targets[level]) level++;
        return level;
    }

    private JsonObject honor(Account a, String type, double value, double[] targets) {
        int level = reached(value, targets);
        double target = targets[Math.min(level, targets.length - 1)];
        JsonObject o = new JsonObject();
        o.addProperty("current", String.format(Locale.US, "%.1f", value));
        o.addProperty("target", String.format(Locale.US, "%.0f", target));
        o.addProperty("honor", String.valueOf(level));
        o.addProperty("percent", String.valueOf((int) Math.min(100, value * 100 / target)));
        o.addProperty("hints", level - a.readMilestones.getOrDefault(type, 0));
        return o;
    }

    private JsonObject honorDetail(Account a) {
        List<Trip> list = tripsOf(a.userId);
        double saved = sum(list, true);
        JsonObject oil = honor(a, "1", saved, FUEL_TARGETS);
        oil.addProperty("remainFuel", String.format(Locale.US, "%.1f", saved));
        // the oil part's percent is a fraction (0.60), its percentage the text (60%);
        // leaf: how far the next card has grown, 0 to 7; trees: the cards earned
        int percent = oil.get("percent").getAsInt();
        oil.addProperty("percent", String.format(Locale.US, "%.2f", percent / 100.0));
        oil.addProperty("leaf", String.valueOf(Math.min(7, percent * 8 / 100)));
        oil.addProperty("trees", oil.get("honor").getAsString());
        oil.addProperty("percentage", percent + "%");
        JsonObject d = new JsonObject();
        d.add("activity", oil);
        d.add("mileage", honor(a, "2", sum(list, false), MILEAGE_TARGETS));
        d.add("status", honor(a, "3", cleanTrips(list), CLEAN_TRIP_TARGETS));
        return ok(d);
    }

    /** Each target reached, oldest first by the trip that reached it, newest first in the list. */
    private JsonObject milestones(Account a, int page, int size) {
        List<Trip> list = tripsOf(a.userId);
        Collections.reverse(list);
        List<JsonObject> all = new ArrayList<>();
        double mileage = 0, saved = 0;
        int mileageLevel = 0, fuelLevel = 0;
        for (Trip t : list) {
            mileage += t.mileage;
            saved += saved(t);
            for (; mileageLevel < reached(mileage, MILEAGE_TARGETS); mileageLevel++) all.add(milestone("2", MILEAGE_TARGETS[mileageLevel], mileage, saved, t));
            for (; fuelLevel < reached(saved, FUEL_TARGETS); fuelLevel++) all.add(milestone("1", FUEL_TARGETS[fuelLevel], mileage, saved, t));
        }
        Collections.reverse(all);
        JsonArray entries = new JsonArray();
        for (int i = (Math.max(1, page) - 1) * size; i < Math.min(all.size(), page * size); i++) entries.add(all.get(i));
        JsonObject d = new JsonObject();
        d.addProperty("pages", (all.size() + size - 1) / Math.max(1, size));
        d.add("list", entries);
        return ok(d);
    }

    private JsonObject milestone(String type, double goal, double mileage, double saved, Trip t) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("goal", (int) goal);
        o.addProperty("mileage", String.format(Locale.US, "%.1f", mileage));
        o.addProperty("remainFuel", String.format(Locale.US, "%.1f", saved));
        o.addProperty("createTime", String.valueOf(t.end));
        return o;
    }

    private JsonObject cleanHints(Account a, String type) {
        List<Trip> list = tripsOf(a.userId);
        double value = "1".equals(type) ? sum(list, true) : "2".equals(type) ? sum(list, false) : cleanTrips(list);
        double[] targets = "1".equals(type) ? FUEL_TARGETS : "2".equals(type) ? MILEAGE_TARGETS : CLEAN_TRIP_TARGETS;
        a.readMilestones.put(type, reached(value, targets));
        log("hints read " + type + " of " + a.userId);
        return ok(null);
    }

    /** The medal page's list: each medal the user holds, active. */
    private JsonObject medalList(Account a) {
        JsonArray list = new JsonArray();
        for (String id : a.medals) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("activation", "1");
            list.add(o);
        }
        return ok(list);
    }

    private JsonObject medalAmount(String phoneOrId) {
        Account a = accounts.containsKey(phoneOrId) ? accounts.get(phoneOrId) : byId(phoneOrId);
        JsonObject r = ok(null);
        r.addProperty("data", a == null ? 0 : a.medals.size());
        return r;
    }

    private JsonObject social(Account a) {
        double total = sum(tripsOf(a.userId), false);
        int rank = 1;
        Set<String> cities = new LinkedHashSet<>();
        for (Account other : accounts.values()) {
            if (sum(tripsOf(other.userId), false) > total) rank++;
        }
        for (Trip t : trips) cities.add(t.req.getStartLat() == null ? "" : String.valueOf((int) parseDouble(t.req.getStartLat())));
        JsonObject d = new JsonObject();
        d.addProperty("type", "1");
        d.addProperty("totalHonorNum", String.valueOf(a.medals.size() + reached(total, MILEAGE_TARGETS)));
        d.addProperty("topNum", total > 0 ? String.valueOf(rank) : "0");
        d.addProperty("cityNum", String.valueOf(cities.size()));
        d.addProperty("totalMileage", String.format(Locale.US, "%.1f", total));
        return ok(d);
    }

    /** type 1: yesterday, 2: the seven, 3: the thirty days before today; ranked by score, time and mileage. */
    private JsonObject billboard(Account me, int type) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long to = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, type == 1 ? -1 : type == 2 ? -7 : -30);
        long from = c.getTimeInMillis();
        List<JsonObject> rows = new ArrayList<>();
        for (Account a : accounts.values()) {
            double mileage = 0, minutes = 0, score = 0;
            int n = 0;
            for (Trip t : tripsOf(a.userId)) {
                if (t.start < from || t.start >= to) continue;
                mileage += t.mileage;
                minutes += t.minutes;
                score += t.req.getDriveScore();
                n++;
            }
            if (n == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("userId", Integer.parseInt(a.userId));
            o.addProperty("nickname", a.nickname);
            o.addProperty("userIcon", a.userIcon);
            o.addProperty("driveDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis()));
            o.addProperty("totalMileage", (float) mileage);
            o.addProperty("totalDriveTime", (float) minutes);
            o.addProperty("driveScore", (int) Math.round(score / n));
            o.addProperty("type", type);
            rows.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("scoreBillboard", ranked(rows, "driveScore", "rankScore", me.userId));
        d.add("timeBillboard", ranked(rows, "totalDriveTime", "rankDriveTime", me.userId));
        d.add("mileageBillboard", ranked(rows, "totalMileage", "rankMileage", me.userId));
        for (JsonObject o : rows) {
            if (o.get("userId").getAsString().equals(me.userId)) d.add("user", o);
        }
        return ok(d);
    }

    /** Every row carries the asking user's own rank as self<Rank> ("0" when not on the board). */
    private JsonArray ranked(List<JsonObject> rows, String field, String rankField, String meId) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingDouble((JsonObject o) -> o.get(field).getAsDouble()).reversed());
        String self = "0";
        for (int i = 0; i < sorted.size(); i++) {
            sorted.get(i).addProperty(rankField, String.valueOf(i + 1));
            if (sorted.get(i).get("userId").getAsString().equals(meId)) self = String.valueOf(i + 1);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : sorted) {
            o.addProperty("self" + Character.toUpperCase(rankField.charAt(0)) + rankField.substring(1), self);
            list.add(o.deepCopy());
        }
        return list;
    }

    /** Consecutive days end yesterday or today; a sign-in earns as many coins as that run, at most 7. */
    private JsonObject signData(Account a, String day, int raise) {
        int run = 0;
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day));
        } catch (java.text.ParseException e) {
            return null;
        }
        if (!a.signDays.contains(day)) c.add(Calendar.DAY_OF_MONTH, -1);
        while (a.signDays.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()))) {
            run++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        JsonObject d = new JsonObject();
        d.addProperty("flag", a.signDays.contains(day) ? 1 : 0);
        d.addProperty("num", run);
        d.addProperty("raise", raise);
        d.addProperty("gold", a.gold);
        return d;
    }

    private JsonObject checkSignIn(Account a, String day) {
        JsonObject d = signData(a, day, 0);
        return d == null ? fail("10500", "日期格式错误") : ok(d);
    }

    private JsonObject signIn(Account a, String day) {
        if (signData(a, day, 0) == null) return fail("10500", "日期格式错误");
        if (a.signDays.contains(day)) return fail("10501", "今天已签到");
        a.signDays.add(day);
        JsonObject d = signData(a, day, 0);
        int run = d.get("num").getAsInt();
        int raise = Math.min(7, run);
        a.gold += raise;
        d.addProperty("raise", raise);
        d.addProperty("gold", a.gold);
        JsonObject entry = new JsonObject();
        entry.addProperty("changeTime", System.currentTimeMillis());
        entry.addProperty("changeNum", raise);
        entry.addProperty("changeType", 1);
        entry.addProperty("signInNum", run);
        entry.addProperty("goldType", 0);
        a.goldLog.add(0, entry);
        return ok(d);
    }

    private JsonObject goldDetail(Account a, JsonObject in) {
        int page = Math.max(1, parseInt(str(in, "pageNum"), 1)), size = Math.max(1, parseInt(str(in, "pageSize"), 10));
        int goldType = parseInt(str(in, "goldType"), 0);
        int income = 0, expend = 0;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : a.goldLog) {
            int n = e.get("changeNum").getAsInt();
            if (e.get("goldType").getAsInt() == 0) income += n; else expend += n;
            if (e.get("goldType").getAsInt() == goldType) list.add(e);
        }
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) rows.add(list.get(i));
        JsonObject pageData = new JsonObject();
        pageData.addProperty("pageNum", page);
        pageData.addProperty("pageSize", size);
        pageData.addProperty("total", list.size());
        pageData.add("data", rows);
        JsonObject d = new JsonObject();
        d.addProperty("balance", a.gold);
        d.addProperty("income", income);
        d.addProperty("expend", expend);
        d.add("data", pageData);
        return ok(d);
    }

    /** The operations pop-up of the data file, its page and picture served from files/. */
    private JsonObject opsDialog() {
        JsonObject dialog = data.getAsJsonObject("dialog");
        int id = dialog.get("diaId").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("diaId", id);
        d.addProperty("diaName", dialog.get("diaName").getAsString());
        d.addProperty("diaType", dialog.get("diaType").getAsInt());
        d.addProperty("diaStatus", dialog.get("diaStatus").getAsInt());
        d.addProperty("diaUrl", base + "files/ops-" + id + ".html");
        d.addProperty("diaPicUrl", base + "files/ops-" + id + ".png");
        return ok(d);
    }

    private JsonObject secretKey() {
        if (clientSecretKey == null) clientSecretKey = token();
        JsonObject r = new JsonObject();
        r.addProperty("code", "0");
        r.addProperty("description", "ok");
        r.addProperty("data", clientSecretKey);
        return r;
    }

    private JsonObject collection(HttpExchange ex, byte[] body) {
        JsonObject r = new JsonObject();
        if (clientSecretKey == null || !clientSecretKey.equals(ex.getRequestHeaders().getFirst("clientSecretKey"))) {
            r.addProperty("success", false);
            r.addProperty("code", "E0003");
            return r;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            r.addProperty("success", false);
            r.addProperty("code", "E0002");
            return r;
        }
        log("analytics: " + text);
        r.addProperty("success", true);
        r.addProperty("code", "0");
        return r;
    }

    /** The package of the newest release: the file the system property avacar.backend.releaseFile names. */
    private byte[] releaseFile(String name) {
        String file = System.getProperty("avacar.backend.releaseFile");
        if (file == null || !name.equals("avacar-" + System.getProperty("avacar.backend.release") + ".apk")) return null;
        try {
            return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** The newest release is the system property avacar.backend.release, else the caller's own. */
    private JsonObject version(Map<String, String> q) {
        String release = System.getProperty("avacar.backend.release", q.get("verNum"));
        JsonObject d = new JsonObject();
        d.addProperty("versionNum", release);
        d.addProperty("isForce", 0);
        d.addProperty("sys", parseInt(q.get("sys"), 2));
        d.addProperty("status", 1);
        d.addProperty("pubRecord", "版本 " + release);
        d.addProperty("publishTime", System.currentTimeMillis());
        d.addProperty("address", base + "files/avacar-" + release + ".apk");
        JsonObject r = new JsonObject();
        r.addProperty("result", "success");
        r.addProperty("resultCode", "0");
        r.add("data", d);
        return r;
    }

    // ---------------------------------------------------------------- dealers and bookings

    private static double distanceKm(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Dealers by distance from lon/lat; with a flag ("rescue"), only the dealers that have it. */
    private List<JsonObject> dealerList(Account a, Map<String, String> q, String flag) {
        double lon = parseDouble(q.get("lon")), lat = parseDouble(q.get("lat"));
        String often = oftenCode(a);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("dealers")) {
            JsonObject d = e.getAsJsonObject();
            if (flag != null && !(d.has(flag) && d.get(flag).getAsBoolean())) continue;
            JsonObject o = new JsonObject();
            for (String f : new String[]{"code", "name", "address", "tel", "image"}) o.addProperty(f, d.get(f).getAsString());
            o.addProperty("lon", d.get("lon").getAsString());
            o.addProperty("lat", d.get("lat").getAsString());
            o.addProperty("appointSwitch", d.get("appointSwitch").getAsBoolean());
            o.addProperty("oftenSwitch", d.get("code").getAsString().equals(often));
            o.addProperty("collect", a.dealers.contains(d.get("code").getAsString()));
            o.addProperty("distance", String.format(Locale.US, "%.2f", distanceKm(lon, lat, d.get("lon").getAsDouble(), d.get("lat").getAsDouble())));
            list.add(o);
        }
        list.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        return list;
    }

    private JsonObject dealers(Account a, Map<String, String> q, String flag) {
        JsonArray list = new JsonArray();
        for (JsonObject o : dealerList(a, q, flag)) {
            o.remove("collect");
            list.add(o);
        }
        return ok(list);
    }

    /** Collected dealers first, then the nearest others. */
    private JsonObject myDealers(Account a, Map<String, String> q) {
        List<JsonObject> list = dealerList(a, q, null);
        list.sort(Comparator.comparing((JsonObject o) -> !o.get("collect").getAsBoolean()));
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o);
        return ok(out);
    }

    /** The dealer the user has booked at most, else the nearest. */
    private String oftenCode(Account a) {
        Map<String, Integer> count = new HashMap<>();
        for (Booking b : bookings) if (b.userId.equals(a.userId) && b.status != 4) count.merge(b.dealerCode, 1, Integer::sum);
        String best = null;
        for (Map.Entry<String, Integer> e : count.entrySet()) if (best == null || e.getValue() > count.get(best)) best = e.getKey();
        return best;
    }

    private JsonObject oftenDealer(Account a, Map<String, String> q) {
        List<JsonObject> list = dealerList(a, q, null);
        for (JsonObject o : list) {
            if (o.get("oftenSwitch").getAsBoolean()) return ok(o);
        }
        return ok(list.isEmpty() ? null : list.get(0));
    }

    private JsonArray freeSlots(String dealerCode, String date) {
        JsonArray free = new JsonArray();
        for (JsonElement slot : data.getAsJsonArray("slots")) {
            boolean taken = false;
            for (Booking b : bookings) {
                taken |= b.status == 1 && b.dealerCode.equals(dealerCode) && b.appointDate.equals(date) && b.appointTime.startsWith(slot.getAsString());
            }
            if (!taken) free.add(slot);
        }
        return free;
    }

    private JsonObject book(Account a, JsonObject in) {
        Booking b = new Booking();
        b.userId = a.userId;
        b.dealerCode = str(in, "dealerCode");
        b.dealerName = str(in, "dealerName");
        b.appointDate = str(in, "appointDate");
        b.appointTime = str(in, "appointTime");
        b.packageCode = str(in, "packageCode");
        b.appointType = parseInt(str(in, "appointType"), 1);
        boolean free = b.appointType == 2 && b.appointTime != null;
        // a repair takes any quarter hour that no other booking holds; a maintenance one of the slots
        for (Booking o : bookings) free &= !(o.status == 1 && o.dealerCode.equals(b.dealerCode) && o.appointDate.equals(b.appointDate) && o.appointTime.equals(b.appointTime));
        if (b.appointType != 2) {
            for (JsonElement slot : freeSlots(b.dealerCode, b.appointDate)) free |= b.appointTime != null && b.appointTime.startsWith(slot.getAsString());
        }
        if (!free) return fail("10200", "没有空闲资源");
        try {
            b.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(b.appointDate + " " + b.appointTime).getTime();
        } catch (java.text.ParseException e) {
            return fail("10500", "预约时间格式错误");
        }
        b.orderNo = "B" + (nextOrder++);
        bookings.add(b);
        log("booking " + b.orderNo + " of " + a.userId + " at " + b.dealerCode + " " + b.appointDate + " " + b.appointTime);
        return ok(null);
    }

    /** Bookings of a month (yyyy-MM); a booked one whose time has passed is shown as missed. */
    private JsonObject bookingList(Account a, String month) {
        JsonArray list = new JsonArray();
        for (Booking b : bookings) {
            if (!b.userId.equals(a.userId) || month != null && !b.appointDate.startsWith(month)) continue;
            int status = b.status == 1 && b.time < System.currentTimeMillis() ? 3 : b.status;
            JsonObject o = new JsonObject();
            o.addProperty("orderNo", b.orderNo);
            o.addProperty("dealerName", b.dealerName);
            o.addProperty("appointTime", b.time);
            o.addProperty("appointType", b.appointType);
            o.addProperty("appointStatus", status);
            o.addProperty("cancelSwitch", status == 1);
            list.add(o);
        }
        return ok(list);
    }

    private JsonObject cancelBooking(Account a, String orderNo) {
        for (Booking b : bookings) {
            if (b.userId.equals(a.userId) && b.orderNo.equals(orderNo)) {
                if (b.status != 1 || b.time < System.currentTimeMillis()) return fail("10510", "该预约不能取消");
                b.status = 4;
                return ok(null);
            }
        }
        return fail("10511", "预约不存在");
    }

    // ---------------------------------------------------------------- helpers

    private Account byId(String userId) {
        for (Account a : accounts.values()) if (a.userId.equals(userId)) return a;
        return null;
    }

    private static JsonObject ok(JsonElement d) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("errorCode", "NULL");
        r.addProperty("errorDesc", "NULL");
        r.addProperty("result", "success");
        r.addProperty("resultCode", "0");
        if (d != null) r.add("data", d);
        return r;
    }

    private static JsonObject fail(String code, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("errorCode", code);
        r.addProperty("errorDesc", desc);
        r.addProperty("result", "fail");
        r.addProperty("resultCode", code);
        r.addProperty("resultMessage", desc);
        return r;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private JsonObject json(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The first part's content of a multipart body (between its blank line and the boundary). */
    private static byte[] multipartFile(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        if (!text.startsWith("--") || start < 0) return body;
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int end = text.indexOf("\r\n" + boundary, start + 4);
        return text.substring(start + 4, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private String store(String name, byte[] content) {
        files.put(name, content);
        return base + "files/" + name;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** Decrypts what the app's AesEncryptor made, with the key and IV it holds. */
    private String decrypt(String encrypted) {
        try {
            AesEncryptor encryptor = new AesEncryptor();
            Cipher cipher = Cipher.getInstance(field(encryptor, "transformation"));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(field(encryptor, "key").getBytes(), field(encryptor, "algorithm")),
                    new IvParameterSpec(field(encryptor, "iv").getBytes()));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("undecryptable upload", e);
        }
    }

    private static String field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(o);
    }

    /** The code as a PNG in base64: each digit drawn as seven-segment bars. */
    private static String drawCode(String code) {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] bars = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2}, {0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 10, 2}};
        BufferedImage img = new BufferedImage(24 * code.length() + 8, 36, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xFFFFFF);
        for (int i = 0; i < code.length(); i++) {
            int mask = segments[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) == 0) continue;
                int[] b = bars[s];
                for (int x = 0; x < b[2]; x++) for (int y = 0; y < b[3]; y++) img.setRGB(8 + i * 24 + b[0] + x, 5 + b[1] + y, 0x1A237E);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
