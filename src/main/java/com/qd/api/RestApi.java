/*
 * Loads the session once from a raw properties resource into one shared instance, and sends each
 * backend request as a blocking JSON POST to the server address plus the method name. postRaw does
 * the HTTP exchange and returns the reply text. post turns that text into a Result with code,
 * message and data, or into code 0 when anything throws. postForData and postForConfig reshape
 * that Result for the two kinds of data call. The static serverAddress mirrors the instance's
 * server through setServer, so it stays empty until getInstance has run.
 */
package com.qd.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qd.api.json.ConfigItem;
import com.qd.jhcustomer.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The app's one client of the backend. The session values come from res/raw/settings.properties;
 * every call is a blocking POST of its map as JSON to {server}/{method}.
 */
public class RestApi {
    /**
     * Built by the first getInstance call; it stays null if that call throws, so the next call
     * tries the load again.
     */
    private static RestApi instance;
    /**
     * Copy of server for static callers such as Utils.getServerImage; in this class only setServer
     * writes it.
     */
    private static String serverAddress = "";

    private String server;
    /**
     * Sent in each body built by typeMap; setToken changes it for every later call.
     */
    private String token;
    private int userId;
    private int userType;
    private String name;
    private String userName;
    private int userIdServer;
    private int userIdInJhServer;
    private String appStatus;

    /**
     * Outcome of post: code and message come from the reply and data is the parsed JSON value,
     * which postForConfig replaces with a list; postForData treats code 1 as success, and a failed
     * call gives code 0.
     */
    public static class Result {
        public int code;
        public String message;
        public Object data;
    }

    /**
     * Synchronized so that only one thread builds the instance; the Context is used only on the
     * first call, and later calls get the same object whatever Context they pass.
     */
    public static synchronized RestApi getInstance(Context context) {
        if (instance == null) {
            Properties p = new Properties();
            // Reading as UTF-8 lets values hold non-ASCII text; a missing resource or a read error
            // becomes an IllegalStateException.
            try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("settings.properties", e);
            }
            RestApi api = new RestApi();
            // Goes through setServer so that the static serverAddress is filled too.
            api.setServer(p.getProperty("server"));
            api.token = p.getProperty("token");
            // Integer.parseInt throws NumberFormatException when an id key is missing or not a
            // number; that exception is not wrapped, and instance stays unset.
            api.userId = Integer.parseInt(p.getProperty("userId"));
            api.userType = Integer.parseInt(p.getProperty("userType"));
            api.name = p.getProperty("name");
            api.userName = p.getProperty("userName");
            api.userIdServer = Integer.parseInt(p.getProperty("userIdServer"));
            api.userIdInJhServer = Integer.parseInt(p.getProperty("userIdInJhServer"));
            api.appStatus = p.getProperty("appStatus");
            instance = api;
        }
        return instance;
    }

    /** The server address of the session, for places that build URLs without a Context. */
    public static String getServerAddress() {
        return serverAddress;
    }

    /** Raw reply text of a POST; throws when the server can't be reached. */
    String postRaw(String path, Map<String, ?> body) throws Exception {
        // The URL is plain concatenation, so a server value ending in '/' gives '//' before the
        // path.
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/" + path).openConnection();
        // Waits at most 10 s to connect and 30 s between reads; a timeout reaches the caller as an
        // exception.
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            // The map is written as one JSON object, and the stream is closed before the reply is
            // read.
            out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
        }
        // Codes of 400 and above are read from the error stream so the server's error body still
        // comes back as text; that stream can be null, which ends the loop at once and gives an
        // empty string.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; in != null && (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        c.disconnect();
        // Decodes the whole body at once, so a multi-byte character split across two 8192-byte
        // reads stays intact.
        return buf.toString("UTF-8");
    }

    public Result post(String path, Map<String, ?> body) {
        Result result = new Result();
        try {
            // Any throw lands in the catch: from the connection, from text that is not a JSON
            // object, or from a null parse result, because the next line then throws a
            // NullPointerException.
            JSONObject reply = JSON.parseObject(postRaw(path, body));
            // getIntValue gives 0 when code is absent, so a reply with no code reads as a failure
            // to callers that test for 1.
            result.code = reply.getIntValue("code");
            result.message = reply.getString("message");
            result.data = reply.get("data");
        } catch (Exception e) {
            // data stays null after a failure.
            result.code = 0;
            result.message = "网络错误: " + e.getMessage();
        }
        return result;
    }

    /** The reply's data as JSON text, "" when the call failed. */
    private String postForData(String path, Map<String, ?> body) {
        // Example: a reply {code:1,data:{a:2}} gives '{"a":2}', while code 0, or code 1 with no
        // data, gives ''.
        Result r = post(path, body);
        return r.code == 1 && r.data != null ? JSON.toJSONString(r.data) : "";
    }

    private Result postForConfig(String path, Map<String, ?> body) {
        Result r = post(path, body);
        ArrayList<ConfigItem> list = new ArrayList<>();
        // Any other data (missing, an object, or none after a failed call) leaves an empty list;
        // code and message are kept, so callers need the code to tell an empty list from a
        // failure.
        if (r.data instanceof JSONArray) {
            list.addAll(((JSONArray) r.data).toJavaList(ConfigItem.class));
        }
        r.data = list;
        return r;
    }

    /**
     * The LinkedHashMap keeps type before token in the posted JSON.
     */
    private Map<String, Object> typeMap(String type) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("token", token);
        return map;
    }

    /**
     * This call and the nine below pass the caller's map unchanged, with the method name as the
     * path.
     */
    public Result getShipmentLocation(Map<String, ?> map) {
        return post("getShipmentLocation", map);
    }

    public Result getWayBillDetail(Map<String, ?> map) {
        return post("getWayBillDetail", map);
    }

    public Result getWayBillTrack(Map<String, ?> map) {
        return post("getWayBillTrack", map);
    }

    public Result showdoRate(Map<String, ?> map) {
        return post("showdoRate", map);
    }

    public Result feedback(Map<String, ?> map) {
        return post("feedback", map);
    }

    public Result getRushData(Map<String, ?> map) {
        return post("getRushData", map);
    }

    public Result getTruckList(Map<String, ?> map) {
        return post("getTruckList", map);
    }

    public Result submitRushOrder(Map<String, ?> map) {
        return post("submitRushOrder", map);
    }

    public Result putBulkCargo(Map<String, ?> map) {
        return post("putBulkCargo", map);
    }

    public Result updateUserInfo(Map<String, ?> map) {
        return post("updateUserInfo", map);
    }

    /**
     * This call and the next two turn data into a list of ConfigItem; the first two build their
     * body from type and the stored token, and the third sends the caller's map as it is.
     */
    public Result getDrivingPermitList(String type) {
        return postForConfig("getDrivingPermitList", typeMap(type));
    }

    public Result getSelectList(String type) {
        return postForConfig("getSelectList", typeMap(type));
    }

    public Result getSelectListWithMap(Map<String, ?> map) {
        return postForConfig("getSelectListWithMap", map);
    }

    /**
     * These four return data as JSON text, or '' for any failure, so the caller never sees the
     * server's message.
     */
    public String myConfig(Map<String, ?> map) {
        return postForData("myConfig", map);
    }

    public String getImageMyInfo1(Map<String, ?> map) {
        return postForData("getImageMyInfo1", map);
    }

    public String myInfo(Map<String, ?> map) {
        return postForData("myInfo", map);
    }

    public String updateMyInfo(Map<String, ?> map) {
        return postForData("updateMyInfo", map);
    }

    public String getServer() {
        return server;
    }

    /**
     * Also updates the static address, so getServerAddress follows any later change.
     */
    public void setServer(String server) {
        this.server = server;
        serverAddress = server;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserIdServer() {
        return userIdServer;
    }

    public void setUserIdServer(int userIdServer) {
        this.userIdServer = userIdServer;
    }

    public int getUserIdInJhServer() {
        return userIdInJhServer;
    }

    public void setUserIdInJhServer(int userIdInJhServer) {
        this.userIdInJhServer = userIdInJhServer;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }
}
