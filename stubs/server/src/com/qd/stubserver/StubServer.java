// Stand-in for the app's backend, which can't be had: a small HTTP server (POST /<RestApi method> and
// POST /BizOpt) that loads its data from a JSON file at start, keeps it in memory and computes every
// answer {"code":1|0,"message":...,"data":...} from it; what the app writes changes what later reads return.
package com.qd.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class StubServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[][] PERSON_FIELDS = {{"name", "name"}, {"idcard", "person__idcard"},
            {"idcardExpDate", "person__idcard_expiry"}, {"licenseDate", "ext__license_date"},
            {"licenseExpDate", "ext__license_exp_date"}, {"vehicleClass", "ext__license_type"},
            {"gender", "person__gender"}};

    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private final JSONObject db;
    private final HttpServer http;

    private StubServer(int port, JSONObject db) throws IOException {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0: a free one) with the data of dataFile. */
    public static StubServer start(int port, String dataFile) {
        try {
            return new StubServer(port, JSON.parseObject(Files.readString(Path.of(dataFile)), Feature.OrderedField));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/server/data.json";
        System.out.println("StubServer on http://127.0.0.1:" + start(port, file).port() + "/ with " + file);
        Thread.currentThread().join();
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        byte[] out = JSON.toJSONBytes(call(path.substring(path.lastIndexOf('/') + 1), text),
                SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized JSONObject call(String name, String text) {
        try {
            JSONObject b = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            JSONObject u = find("users", "token", b.get("token"));
            return u == null ? reply(0, "logout", null) : reply(1, "操作成功", handle(name, u, b));
        } catch (RuntimeException e) {
            return reply(0, (e instanceof Refused ? "" : "请求错误: ") + e.getMessage(), null);
        }
    }

    private Object handle(String name, JSONObject u, JSONObject b) {
        return switch (name) {
            case "getWayBillDetail" -> detail(waybill(b));
            case "getWayBillTrack" -> track(waybill(b));
            case "getShipmentLocation" -> location(waybill(b));
            case "showdoRate" -> List.of(rateTarget(u, waybill(b)));
            case "feedback" -> feedback(u, b);
            case "getRushData" -> rushData(u, b);
            case "submitRushOrder" -> submitBid(u, b);
            case "getTruckList" -> trucks(u);
            case "putBulkCargo" -> bulkCargo(u, b);
            case "getDrivingPermitList", "getSelectList", "getSelectListWithMap" ->
                    "shipment".equals(b.getString("type")) ? search(u, b) : config(b.getString("type"));
            case "BizOpt", "updateUserInfo" -> bizOpt(b.getString("type"), u, b);
            case "myConfig" -> myConfig(u);
            case "getImageMyInfo1", "myInfo" -> person(u);
            case "updateMyInfo" -> updatePerson(u, b);
            default -> throw new Refused("未知接口: " + name);
        };
    }

    private Object bizOpt(String type, JSONObject u, JSONObject b) {
        return switch (String.valueOf(type)) {
            case "truck" -> saveTruck(u, b);
            case "vehiclePic" -> truckView(must(first(filter(owned(u, "trucks"), "truck_id", b.get("vehicleID"))),
                    "车辆不存在"));
            case "vehicleList" -> trucks(u);
            case "person" -> updatePerson(u, b);
            case "personPic" -> person(u);
            case "waybillList" -> waybillList(u, b.getIntValue("status"));
            case "waitBiddingList", "endBiddingList" -> biddingList(type.startsWith("wait"));
            case "sourceList" -> filter(owned(u, "sources"), "status", b.getIntValue("status"));
            case "publishSource" -> publishSource(u, b);
            case "accountList" -> finished(u).map(w -> pick(w, "shipmentID", "shipment_no", "vehicleNo", "freight",
                    "finishDate")).toList();
            case "monthAccountList" -> monthAccountList(u);
            default -> throw new Refused("未知操作类型: " + type);
        };
    }

    private JSONObject waybill(JSONObject b) {
        return must(find("waybills", "shipmentID", b.get("shipmentID")), "运单不存在");
    }

    private JSONObject detail(JSONObject w) {
        JSONObject driver = party(w, "driverID");
        JSONObject shipper = party(w, "shipperID");
        return with(copy(w, "track", "location"), "driver1Name", str(driver, "name"), "driver1Tel", str(driver, "tel"),
                "shipUser", str(shipper, "name"), "shipUserTel", str(shipper, "tel"),
                "bulkCargo", select("bulkCargo", "shipmentID", w.get("shipmentID")));
    }

    private JSONObject party(JSONObject w, String key) {
        return find("users", "partyID", w.get(key));
    }

    private JSONObject track(JSONObject w) {
        return (JSONObject) w.getOrDefault("track", new JSONObject());
    }

    /** The stored location, else the last GPS point, else null. */
    private JSONObject location(JSONObject w) {
        JSONArray gps = track(w).getJSONArray("gps");
        if (w.get("location") != null || gps == null || gps.isEmpty()) {
            return w.getJSONObject("location");
        }
        JSONObject last = gps.getJSONObject(gps.size() - 1);
        return obj("lat", last.get("latitude"), "lon", last.get("longitude"), "adr", "");
    }

    private Stream<JSONObject> waybillsOf(JSONObject u) {
        return select("waybills", null, null).stream().filter(w -> Stream.of("driverID", "shipperID", "carrierID")
                .anyMatch(k -> u.getString("partyID").equals(w.getString(k))));
    }

    /** Status groups: 0 to perform, 1 in transport, 2 finished, 3 cancelled. */
    private static boolean inGroup(JSONObject w, int group) {
        int s = w.getIntValue("shipmentStatus");
        return switch (group) {
            case 0 -> s <= 30;
            case 1 -> s >= 40 && s <= 60;
            case 2 -> s >= 70 && s <= 90;
            case 3 -> s > 90;
            default -> false;
        };
    }

    private List<JSONObject> waybillList(JSONObject u, int group) {
        return waybillsOf(u).filter(w -> inGroup(w, group)).map(w -> {
            JSONArray stops = w.getJSONArray("stop");
            int n = stops.size();
            return with(pick(w, "shipmentID", "shipment_no", "shipmentStatus", "shipmentStatusLabel", "vehicleNo",
                    "distance"), "from", n == 0 ? "" : place(stops.getJSONObject(0), ""),
                    "to", n == 0 ? "" : place(stops.getJSONObject(n - 1), ""));
        }).toList();
    }

    private List<JSONObject> search(JSONObject u, JSONObject b) {
        String text = str(b, "shipmentNo").trim().toUpperCase();
        return waybillsOf(u).filter(w -> !text.isEmpty() && w.getString("shipment_no").toUpperCase().contains(text))
                .map(w -> obj("shipmentID", w.get("shipmentID"), "shipment_no", w.get("shipment_no"),
                        "id", w.get("shipmentID"), "name", w.get("shipment_no"))).toList();
    }

    private JSONObject bulkCargo(JSONObject u, JSONObject b) {
        JSONObject w = waybill(b);
        return add(array(db, "bulkCargo"), obj("shipmentID", w.get("shipmentID"), "shipment_no", w.get("shipment_no"),
                "partyID", u.get("partyID"), "userName", str(b, "userName"), "userTel", str(b, "userTel"),
                "QTY", b.getBigDecimal("QTY"), "truckID", b.get("truckID"),
                "truckName", plate(b.get("truckID")), "time", now()));
    }

    /** A driver (userId 3) rates the shipper, others the driver. */
    private JSONObject target(JSONObject u, JSONObject w) {
        return must(party(w, u.getIntValue("userId") == 3 ? "shipperID" : "driverID"), "该运单无评价对象");
    }

    private JSONObject rateTarget(JSONObject u, JSONObject w) {
        JSONObject p = target(u, w);
        return obj("customerName", str(p, "name"), "status", str(p, "appStatus"),
                "assess", select("ratings", "evaluatedPersonID", p.get("partyID")).stream()
                        .mapToDouble(r -> r.getDoubleValue("score")).average().stream()
                        .mapToObj(a -> round1(a).toPlainString()).findAny().orElse(""),
                "photo", str(p, "photo"), "scustomerID", p.get("partyID"));
    }

    /** Once per waybill and person; score = average of the given scores. */
    private JSONObject feedback(JSONObject u, JSONObject b) {
        JSONObject w = waybill(b);
        check(filter(select("ratings", "shipmentID", w.get("shipmentID")), "assessPersonID", u.get("partyID"))
                .isEmpty(), "已评价");
        double score = "ABCDEFG".chars().mapToObj(c -> str(b, "score" + (char) c).trim()).filter(v -> !v.isEmpty())
                .mapToDouble(Double::parseDouble).average().orElse(0);
        return add(array(db, "ratings"), obj("shipmentID", w.get("shipmentID"), "assessPersonID", u.get("partyID"),
                "evaluatedPersonID", target(u, w).get("partyID"), "score", round1(score),
                "rateReason", str(b, "rateReason"), "time", now()));
    }

    private JSONObject order(JSONObject b) {
        JSONObject o = find("orders", "orderID", b.get("shipmentID"));
        return must(o != null ? o : find("orders", "id", b.get("id")), "订单不存在");
    }

    private List<JSONObject> bidsOf(JSONObject o, JSONObject u) {
        return filter(array(o, "bids"), "partyID", u.get("partyID"));
    }

    /** jh_rn: rank of this user's lowest price among the bidders' lowest (0: no bid). */
    private List<JSONObject> rushData(JSONObject u, JSONObject b) {
        JSONObject o = order(b);
        Map<String, BigDecimal> lowest = new LinkedHashMap<>();
        for (JSONObject bid : filter(array(o, "bids"), null, null)) {
            lowest.merge(bid.getString("partyID"), bid.getBigDecimal("act_unit_price"), BigDecimal::min);
        }
        BigDecimal mine = lowest.get(u.getString("partyID"));
        return List.of(with(copy(o, "bids"), "jh_bid_record", bidsOf(o, u),
                "jh_rn", mine == null ? 0 : 1 + lowest.values().stream().filter(p -> p.compareTo(mine) < 0).count()));
    }

    private static boolean open(JSONObject o) {
        String stop = str(o, "stopBiddingTime");
        return !stop.isEmpty() && LocalDateTime.parse(stop, TIME).isAfter(LocalDateTime.now());
    }

    private JSONObject submitBid(JSONObject u, JSONObject b) {
        JSONObject o = order(b);
        check(open(o), "出价时间结束");
        check(bidsOf(o, u).size() < 3, "最多只能提交三次报价");
        return add(array(o, "bids"), obj("partyID", u.get("partyID"),
                "act_unit_price", positive(b, "act_unit_price", "请输入单价"),
                "bid_weight", positive(b, "bid_weight", "请输入运输量"), "truck", b.get("truck"),
                "truck_name", plate(b.get("truck")), "bid_time", now()));
    }

    private List<JSONObject> biddingList(boolean open) {
        return select("orders", null, null).stream().filter(o -> open(o) == open)
                .map(o -> with(copy(o, "bids"), "from", place(o, "s_loc__"), "to", place(o, "d_loc__"))).toList();
    }

    private List<JSONObject> trucks(JSONObject u) {
        return owned(u, "trucks").stream().map(StubServer::truckView).toList();
    }

    private static JSONObject truckView(JSONObject t) {
        String status = t.getString("status");
        return with(copy(t), "name", t.get("vehicleNo"),
                "statusLabel", "30".equals(status) ? "审核通过" : "20".equals(status) ? "审核未通过" : "待审核");
    }

    /** Stored as pending ("10"); a plate this user already has is updated. */
    private JSONObject saveTruck(JSONObject u, JSONObject b) {
        String no = str(b, "vehicleNo").trim();
        check(!no.isEmpty(), "车牌号不能为空");
        JSONObject t = owned(u, "trucks").stream().filter(x -> no.equalsIgnoreCase(x.getString("vehicleNo")))
                .findFirst().orElseGet(() -> add(array(db, "trucks"),
                        obj("truck_id", nextId("trucks", "truck_id"), "partyID", u.get("partyID"))));
        b.keySet().removeAll(List.of("token", "type", "personType", "userID", "partyID"));
        t.putAll(b);
        with(t, "vehicleNo", no, "status", "10",
                "truckNoColorName", label("truckColor", "value", b.get("truckNoColor"), "label"),
                "reg_lengthName", label("truckLength", "value", b.get("reg_length"), "label"),
                "truckTypeName_name", label("truckType", "id", b.get("truckTypeName"), "name"));
        return truckView(t);
    }

    private String plate(Object truckId) {
        return str(find("trucks", "truck_id", truckId), "vehicleNo");
    }

    private JSONArray config(String type) {
        return (JSONArray) db.getJSONObject("config").getOrDefault(type, new JSONArray());
    }

    private String label(String type, String keyField, Object key, String labelField) {
        return str(first(filter(config(type), keyField, key)), labelField);
    }

    private JSONObject personOf(JSONObject u) {
        return find("persons", "partyID", u.get("partyID"));
    }

    private JSONObject myConfig(JSONObject u) {
        return with(pick(u, "userId", "partyID", "userID", "name", "tel", "appStatus"),
                "truckCount", owned(u, "trucks").size(), "hasPerson", personOf(u) != null);
    }

    private JSONObject person(JSONObject u) {
        JSONObject p = personOf(u);
        return p != null ? p : obj("name", str(u, "name"));
    }

    /** Sets the non-empty fields given. */
    private JSONObject updatePerson(JSONObject u, JSONObject b) {
        JSONObject p = personOf(u);
        if (p == null) {
            p = add(array(db, "persons"), obj("id", nextId("persons", "id"), "partyID", u.get("partyID")));
        }
        for (String[] f : PERSON_FIELDS) {
            String v = str(b, f[0]).trim();
            if (!v.isEmpty()) {
                p.put(f[1], v);
            }
        }
        return obj("id", p.get("id"));
    }

    private JSONObject publishSource(JSONObject u, JSONObject b) {
        JSONObject s = obj("id", nextId("sources", "id"), "partyID", u.get("partyID"));
        for (String f : new String[] {"from", "to", "cargo", "weight", "freight"}) {
            String v = str(b, f).trim();
            check(!v.isEmpty(), "请填写完整信息");
            s.put(f, v);
        }
        return add(array(db, "sources"), with(s, "status", 0, "time", now()));
    }

    private Stream<JSONObject> finished(JSONObject u) {
        return waybillsOf(u).filter(w -> inGroup(w, 2))
                .sorted((a, c) -> str(c, "finishDate").compareTo(str(a, "finishDate")));
    }

    private List<JSONObject> monthAccountList(JSONObject u) {
        Map<String, JSONObject> months = new LinkedHashMap<>(); // finished(u) is latest first
        finished(u).forEach(w -> {
            String date = str(w, "finishDate");
            String month = date.length() >= 7 ? date.substring(0, 7) : "";
            JSONObject m = months.computeIfAbsent(month, k -> obj("month", k, "count", 0, "freight", BigDecimal.ZERO));
            with(m, "count", m.getIntValue("count") + 1,
                    "freight", m.getBigDecimal("freight").add(w.getBigDecimal("freight")));
        });
        return List.copyOf(months.values());
    }

    private static JSONObject reply(int code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new Refused(message);
        }
    }

    private static <T> T must(T value, String message) {
        check(value != null, message);
        return value;
    }

    /** Puts key, value, key, value... into o and returns it. */
    private static JSONObject with(JSONObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject obj(Object... kv) {
        return with(new JSONObject(true), kv);
    }

    private static JSONObject add(JSONArray a, JSONObject o) {
        a.add(o);
        return o;
    }

    private static JSONArray array(JSONObject o, String key) {
        return (JSONArray) o.computeIfAbsent(key, k -> new JSONArray());
    }

    /** The objects whose field equals value as text (all when field is null). */
    private static List<JSONObject> filter(List<?> a, String field, Object value) {
        return a.stream().map(x -> (JSONObject) x).filter(o -> field == null
                || value != null && String.valueOf(value).equals(o.getString(field))).toList();
    }

    private List<JSONObject> select(String key, String field, Object value) {
        return filter(array(db, key), field, value);
    }

    private List<JSONObject> owned(JSONObject u, String key) {
        return select(key, "partyID", u.get("partyID"));
    }

    private static JSONObject first(List<JSONObject> found) {
        return found.isEmpty() ? null : found.get(0);
    }

    private JSONObject find(String key, String field, Object value) {
        return first(select(key, field, value));
    }

    private int nextId(String key, String field) {
        return select(key, null, null).stream().mapToInt(x -> x.getIntValue(field)).max().orElse(0) + 1;
    }

    private static JSONObject copy(JSONObject o, String... drop) {
        JSONObject r = new JSONObject(true);
        r.putAll(o);
        r.keySet().removeAll(List.of(drop));
        return r;
    }

    private static JSONObject pick(JSONObject o, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys) {
            r.put(k, o.get(k));
        }
        return r;
    }

    private static String str(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }

    /** City and district of a stop (prefix "") or order end ("s_loc__", "d_loc__"). */
    private static String place(JSONObject o, String prefix) {
        return str(o, prefix + "city") + str(o, prefix + "district");
    }

    private static BigDecimal positive(JSONObject b, String key, String message) {
        try {
            BigDecimal v = new BigDecimal(str(b, key).trim());
            check(v.signum() > 0, message);
            return v;
        } catch (NumberFormatException e) {
            throw new Refused(message);
        }
    }

    private static BigDecimal round1(double v) {
        return BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
