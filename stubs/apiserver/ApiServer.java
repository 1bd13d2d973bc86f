// Stand-in for the app's own API server (AppConfig.API_SERVER), not available here: the endpoints the app calls,
// state in memory, SMS codes and pushes on the console; drivers, stores and the payment gateway act through control.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static apiserver.Backend.bad;
import static apiserver.Backend.err;
import static apiserver.Backend.o;
import static apiserver.Backend.str;

public class ApiServer {
    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static class Req {
        Matcher m;
        final Map<String, String> q = new HashMap<>();
        String body;
        Backend.Owner owner;

        String p(int i) {
            return m.group(i);
        }

        String q(String k) {
            return q.containsKey(k) ? q.get(k).trim() : "";
        }

        int qi(String k, int def) {
            return q(k).matches("\\d+") ? Integer.parseInt(q(k)) : def;
        }

        JSONObject json() throws JSONException {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final String OK = "{}";
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private final HttpServer http;
    private final String url;
    private final Backend b;
    private final Catalogue cat;
    private final List<Object[]> routes = new ArrayList<>(); // {method, Pattern, needs token, Handler}
    private String verName = "1.0.20"; // the version file the launcher checks; by default the app's own version
    private int verCode = 1020;

    private ApiServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        cat = new Catalogue(System.getProperty("apiserver.data", "stubs/apiserver/catalogue.json"), url);
        b = new Backend(cat);
        routes();
        http.createContext("/", ex -> {
            try {
                dispatch(ex);
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in did not start: " + e, e);
        }
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("API stand-in on " + s.url() + " (start the app with -Dvalrania.api=" + s.url() + ")");
    }

    /** The latest SMS code sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        Object[] s = b.sms.get(phone);
        return s == null ? null : (String) s[0];
    }

    /** How long an SMS code lives and the least gap between two codes for one phone, in milliseconds. */
    public synchronized void setSmsTimes(long lifeMillis, long gapMillis) {
        b.smsLife = lifeMillis;
        b.smsGap = gapMillis;
    }

    /** An owner as store staff would enter one; a null password gives an account without a password. */
    public synchronized void addOwner(String phone, String password, String name) {
        b.addOwner(phone, password, name);
    }

    /** The push client id the owner's app bound (POST /mobile/owner/client-id), or null for no such owner. */
    public synchronized String clientId(String phone) {
        return b.owners.containsKey(phone) ? b.owners.get(phone).clientId : null;
    }

    public synchronized String lastOrderId() {
        return b.lastOrderId;
    }

    /** The order as GET /mobile/order/{id} has it under "order". */
    public synchronized JSONObject order(String orderId) throws JSONException {
        return b.orderJson(b.order(null, orderId));
    }

    /** Moves an order on as a driver or the store does (steps: Backend.advance); returns the push, or null. */
    public synchronized JSONObject advance(String orderId, String status, String... args) throws JSONException {
        return b.advance(b.order(null, orderId), status, args);
    }

    /** A driver (for a booking: the store) accepts a new order. */
    public synchronized JSONObject acceptOrder(String orderId) throws JSONException {
        Backend.Order d = b.order(null, orderId);
        return b.advance(d, d.kind == 2 && d.status.equals("NEW") ? "BOOK_OCCUPIED" : "OCCUPIED");
    }

    /** The store recommends items (uuids as GET /mobile/maintenance lists them) during maintenance. */
    public synchronized JSONObject pushItems(String orderId, String... itemUuids) throws JSONException {
        return b.pushItems(b.order(null, orderId), itemUuids);
    }

    /** The payment gateway reports the order paid; the app learns it from GET /pay/{id}/status, so no push. */
    public synchronized JSONObject markPaid(String orderId) throws JSONException {
        b.markPaid(b.order(null, orderId));
        return null;
    }

    /** Publishes another app version in the version file; its package is not signed like the app. */
    public synchronized void publishVersion(String name, int code) {
        verName = name;
        verCode = code;
    }

    private void dispatch(HttpExchange ex) throws java.io.IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            Req r = new Req();
            r.body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
            query(ex.getRequestURI().getRawQuery(), r.q);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) query(r.body, r.q);
            Object[] hit = null;
            for (Object[] rt : routes) {
                if (rt[0].equals(method) && (r.m = ((Pattern) rt[1]).matcher(path)).matches()) {
                    hit = rt;
                    break;
                }
            }
            if (hit == null) throw err(404, "NOT_FOUND", "接口不存在 " + method + " " + path);
            Object res;
            synchronized (this) {
                if ((Boolean) hit[2]) r.owner = b.owner(ex.getRequestHeaders().getFirst("EVA-ACCESS-TOKEN"));
                res = ((Handler) hit[3]).handle(r);
            }
            if (res instanceof byte[]) {
                out = (byte[]) res;
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
            } else {
                out = String.valueOf(res == null ? OK : res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = error(e.code, e.getMessage());
        } catch (JSONException | NumberFormatException e) {
            status = 400;
            out = error("FIELD_VALIDATION_ERROR", "请求参数不正确：" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error("SERVER_ERROR", "服务器繁忙，请稍候再试");
        }
        System.out.println(method + " " + ex.getRequestURI() + " -> " + status + (type.startsWith("application/json") ? " " + new String(out, StandardCharsets.UTF_8) : ""));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private static byte[] error(String code, String message) {
        return ("{\"errorCode\":" + JSONObject.quote(code) + ",\"message\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void query(String raw, Map<String, String> into) throws java.io.IOException {
        for (String kv : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static JSONObject page(List<JSONObject> all, Req r, int size) throws JSONException {
        JSONArray items = new JSONArray();
        int index = r.qi("page_index", 0);
        size = Math.max(1, r.qi("page_size", size));
        for (int i = index * size; i < all.size() && items.length() < size; i++) items.put(all.get(i));
        return o("pageIndex", index, "pageSize", size, "totalCount", all.size(), "pageItems", items);
    }

    private void route(String method, String path, boolean auth, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(path), auth, h});
    }

    private void routes() {
        route("GET", "/mobile/auth/sms", false, r -> { b.sendSms(r.q("phone")); return OK; });
        route("POST", "/mobile/auth/validate", false, r -> { b.validate(str(r.json(), "account"), str(r.json(), "authCode")); return OK; });
        route("POST", "/mobile/owner/register", false, r -> o("uuid", b.register(r.json()).id));
        route("POST", "/mobile/auth/login", false, r -> o("token", b.login(r.json())));
        route("PUT", "/mobile/forgetPwd", false, r -> { b.forgetPwd(r.json()); return OK; });
        route("PUT", "/mobile/password", true, r -> { b.changePwd(r.owner, r.json()); return OK; });
        route("POST", "/mobile/owner/client-id", true, r -> { r.owner.clientId = str(r.json(), "clientId"); return OK; });
        route("PUT", "/mobile/info/update", true, r -> {
            if (str(r.json(), "userName").isEmpty()) throw bad("姓名不能为空");
            r.owner.name = str(r.json(), "userName");
            return OK;
        });
        route("GET", "/mobile/owner/current-info", true, r -> {
            Backend.Car c = b.defaultCar(r.owner);
            if (c == null) throw err(400, "OWMER_DEFAULT_CAR_NOT_FOUND", "请先添加默认车辆");
            return o("uuid", String.valueOf(r.owner.id), "name", r.owner.name, "ownerVehicle", b.carJson(r.owner, c));
        });
        route("GET", "/mobile/owner/current-order", true, r -> o("orderId", b.current(r.owner) == null ? null : b.current(r.owner).id));
        route("GET", "/mobile/owner/car", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (Backend.Car c : r.owner.cars) l.add(b.carJson(r.owner, c));
            return page(l, r, 20);
        });
        route("GET", "/mobile/owner/car/detail", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (String id : r.q("vehicleIds").split(",")) l.add(b.carJson(r.owner, b.car(r.owner, id)));
            return o("dataList", new JSONArray(l));
        });
        route("POST", "/mobile/owner/car", true, r -> b.carJson(r.owner, b.saveCar(r.owner, new Backend.Car(), r.json())));
        route("PUT", "/mobile/owner/car/(\\d+)", true, r -> b.carJson(r.owner, b.saveCar(r.owner, b.car(r.owner, r.p(1)), r.json())));
        route("PUT", "/mobile/owner/car/(\\d+)/default", true, r -> {
            Backend.Car c = b.car(r.owner, r.p(1));
            for (Backend.Car x : r.owner.cars) x.isDefault = x == c;
            return b.carJson(r.owner, c);
        });
        route("DELETE", "/mobile/owner/car", true, r -> { b.deleteCars(r.owner, r.q("vehicleIds")); return OK; });
        // the app reads "dataList" as a string and strips [ ] " from it, so it is the picture URL itself
        route("POST", "/mobile/upload/images/([A-Z_]+)", true, r -> o("dataList", b.saveImage(r.p(1), r.q("photo"))));
        route("GET", "/images/([\\w.-]+)", false, r -> {
            if (!b.images.containsKey(r.p(1)) && !r.p(1).endsWith(".png")) throw err(404, "NOT_FOUND", "图片不存在");
            return b.images.containsKey(r.p(1)) ? b.images.get(r.p(1)) : PNG; // catalogue pictures: a plain dot
        });
        route("GET", "/mobile/brand", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : cat.brands.values()) l.add(cat.brandJson(x));
            return o("dataList", new JSONArray(l));
        });
        route("GET", "/mobile/brand/([^/]+)/category", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            JSONObject x = cat.brands.get(r.p(1));
            for (JSONObject s : Catalogue.list(x == null ? null : x.getJSONArray("series"))) {
                l.add(o("uuid", s.getString("uuid"), "name", s.getString("name"), "brandId", r.p(1)));
            }
            return o("dataList", new JSONArray(l));
        });
        route("GET", "/mobile/brand/([^/]+)/category/([^/]+)/car_type", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject[] t : cat.types.values()) {
                if (t[2].getString("uuid").equals(r.p(1)) && t[1].getString("uuid").equals(r.p(2))) l.add(cat.typeJson(t));
            }
            return o("dataList", new JSONArray(l));
        });
        route("GET", "/mobile/store", true, r -> page(stores(r), r, 20));
        route("GET", "/mobile/booking/day_time/(\\d+)", true, r -> { // stores with their free booking slices that day
            String day = Backend.checkDay(r.p(1));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : stores(r)) {
                JSONArray free = new JSONArray();
                for (JSONObject x : b.slices(b.store(s.getString("uuid")))) {
                    int left = b.remaining(b.store(s.getString("uuid")), day, x);
                    if (left > 0) free.put(o("startTime", x.getString("startTime"), "endTime", x.getString("endTime"),
                            "yearMonthDay", Integer.parseInt(day), "remaining", left));
                }
                if (free.length() > 0) l.add(s.put("timeSlices", free));
            }
            return o("pageItems", page(l, r, 20).getJSONArray("pageItems"));
        });
        route("GET", "/mobile/maintenance", true, r -> {
            String su = b.store(r.q("store_id")).getString("uuid");
            b.car(r.owner, r.q("vehicleId"));
            return o("storeMaintenancePackages", Backend.strip(cat.packs.get(su).values()), "storeMaintenanceItems", Backend.strip(cat.items.get(su).values()));
        });
        route("GET", "/mobile/driving-order/pricing", true, r -> price(r, "backPoint"));
        route("GET", "/mobile/driving-order/opposite-drive/pricing", true, r -> price(r, "pickupPoint"));
        route("GET", "/mobile/coupon", true, r -> b.couponJson(b.coupon(r.q("couponCode"))));
        route("GET", "/mobile/marketing/latest", true, r -> { // the city's campaign; an empty body when it has none
            for (JSONObject c : Catalogue.list(cat.data.getJSONArray("campaigns"))) {
                if (c.getString("city").equals(cat.city(r.q("city_name")))) return o("title", c.getString("title"), "content", c.getString("content"),
                        "pictureUrl", cat.img(c.getString("picture")), "link", c.getString("link"), "shareLink", c.getString("link"), "shareTitle", c.getString("shareTitle"));
            }
            return "";
        });
        String[] kinds = {"order", "booking-order", "", "driving-order", "driving-order/opposite-drive", "order/self-drive", "booking-order/self-drive"};
        for (int k = 1; k <= 7; k++) { // the kinds of order as OrderUtil.getIntOrderType numbers them
            final int kind = k;
            if (k != 3) route("POST", "/mobile/" + kinds[k - 1], true, r -> o("id", b.create(r.owner, kind, r.json()).id));
        }
        route("GET", "/mobile/order", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (Backend.Order d : b.orders.values()) if (d.owner == r.owner) l.add(0, b.orderRow(d));
            return page(l, r, 8);
        });
        route("GET", "/mobile/order/(\\d+)", true, r -> o("order", b.orderJson(b.order(r.owner, r.p(1)))));
        route("GET", "/mobile/order/(\\d+)/status", true, r -> o("orderStatus", b.order(r.owner, r.p(1)).status, "cancelStatus", b.order(r.owner, r.p(1)).cancel));
        route("GET", "/mobile/order/(\\d+)/adviser", true, r -> {
            JSONObject a = b.order(r.owner, r.p(1)).store.getJSONObject("adviser");
            return o("name", a.getString("name"), "contactNumber", a.getString("contactNumber"), "avatarLink", cat.img(a.getString("avatar")));
        });
        route("GET", "/mobile/order/(\\d+)/driver-order", true, r -> {
            Backend.Order d = b.order(r.owner, r.p(1));
            return o("backName", str(d.back, "name"), "backAddress", str(d.back, "address"), "driverInfo", d.driver);
        });
        route("GET", "/mobile/order/(\\d+)/check-items/report", true, r -> {
            JSONObject rep = b.order(r.owner, r.p(1)).report;
            if (rep == null) throw err(404, "CHECK_REPORT_NOT_EXISTED", "检查报告尚未生成");
            return rep;
        });
        route("GET", "/mobile/order/(\\d+)/maintenance/([A-Z]+)", true, r -> o("dataList", Backend.strip(Backend.pushed(b.order(r.owner, r.p(1)), r.p(2)))));
        route("PUT", "/mobile/maintenance/order/(\\d+)", true, r -> { b.confirmItems(b.order(r.owner, r.p(1)), new JSONArray(r.body)); return OK; });
        route("GET", "/mobile/maintenance/schedule/order/(\\d+)", true, r -> b.schedule(b.order(r.owner, r.p(1))));
        route("PUT", "/mobile/order/(\\d+)/owner/evaluation", true, r -> {
            Backend.Order d = b.order(r.owner, r.p(1));
            Backend.need(d.status.equals("ARRIVED") || d.status.equals("PAID") && d.kind >= 6);
            int sa = Integer.parseInt(str(r.json(), "saLevel")), dr = Integer.parseInt(str(r.json(), "driverLevel"));
            if (sa < 0 || sa > 5 || dr < 0 || dr > 5) throw bad("评分应在0到5之间");
            d.assess = sa + "," + dr;
            d.status = "COMMENTED";
            return OK;
        });
        route("PUT", "/mobile/order/suggestion/(\\d+)", true, r -> {
            if (str(r.json(), "suggestion").isEmpty()) throw bad("意见反馈不能为空");
            b.order(r.owner, r.p(1)).suggestion = str(r.json(), "suggestion");
            return OK;
        });
        route("PUT", "/mobile/order/back-address/(\\d+)", true, r -> { // a new return point re-prices the driving
            Backend.Order d = b.order(r.owner, r.p(1));
            Backend.need(d.kind <= 4 && d.cancel.equals("NONE") && !d.paid && !d.status.equals("RETURN"));
            JSONObject j = r.json();
            d.back = Backend.place(str(j, "name"), str(j, "address"), j.getDouble("latitude"), j.getDouble("longitude"));
            d.fee = b.fee(d);
            return OK;
        });
        route("PUT", "/mobile/order/(\\d+)/([A-Z_]+)", true, r -> { b.ownerStatus(b.order(r.owner, r.p(1)), r.p(2)); return OK; });
        route("GET", "/mobile/driver/location", true, r -> {
            Backend.Order d = b.order(r.owner, r.q("orderId"));
            if (d.driver == null) throw err(404, "DRIVER_NOT_EXISTED", "还没有司机接单");
            return o("latitude", b.driverAt(d)[0], "longitude", b.driverAt(d)[1]);
        });
        route("POST", "/pay/(alipay|weixin|union)/(\\d+)/prepay", true, r -> b.prepay(b.order(r.owner, r.p(2)), r.p(1)));
        route("GET", "/pay/(\\d+)/status", true, r -> {
            boolean paid = b.order(r.owner, r.p(1)).paid;
            return o("status", paid ? "SUCCESS" : "NOTPAY", "tradeStateDesc", paid ? "支付成功" : "订单未支付");
        });
        route("GET", "/dl/app/owner_app_release.txt", false, r -> o("verName", verName, "verCode", verCode, "apkUrl", url + "/dl/app/owner_app.apk"));
        route("GET", "/dl/app/owner_app.apk", false, r -> ("unsigned stand-in package " + verName).getBytes(StandardCharsets.UTF_8));
        // control over HTTP, for a hand run
        route("POST", "/control/version", false, r -> { publishVersion(r.q("verName"), Integer.parseInt(r.q("verCode"))); return OK; });
        route("GET", "/control/sms", false, r -> o("phone", r.q("phone"), "code", lastSmsCode(r.q("phone"))));
        route("POST", "/control/owner", false, r -> { b.addOwner(r.q("phone"), r.q.get("password"), r.q("name")); return OK; });
        route("GET", "/control/order/(\\d+)", false, r -> order(r.p(1)));
        route("POST", "/control/order/(\\d+)/accept", false, r -> acceptOrder(r.p(1)));
        route("POST", "/control/order/(\\d+)/items", false, r -> pushItems(r.p(1), r.q("items").split(",")));
        route("POST", "/control/order/(\\d+)/([A-Z_]+)", false, r -> advance(r.p(1), r.p(2), r.q("abnormal").isEmpty() ? new String[0] : r.q("abnormal").split(",")));
    }

    private List<JSONObject> stores(Req r) throws JSONException {
        String city = cat.city(r.q("cityName"));
        if (city.isEmpty()) throw bad("没有获取到您所在的城市");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject s : cat.stores.values()) {
            if (s.getString("city").equals(city) && (r.q("brand_id").isEmpty() || s.getString("brand").equals(r.q("brand_id")))) l.add(cat.storeJson(s));
        }
        return l;
    }

    private JSONObject price(Req r, String key) throws JSONException {
        JSONObject s = b.store(r.q("storeId"));
        String[] p = r.q(key).split(",");
        if (p.length != 2) throw bad("请选择地址");
        double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
        return o("price", cat.drivePrice(s, lat, lng), "distance", Catalogue.money(Catalogue.km(s.getDouble("latitude"), s.getDouble("longitude"), lat, lng)));
    }
}
