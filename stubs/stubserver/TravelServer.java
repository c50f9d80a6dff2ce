/*
 * Stand-in for the app's servers, which cannot be reached here: the travel API (/api/rest: session sign-in,
 * app version and APK download, bus sites, carpool offers, orders and refunds), the ticket service
 * (/ticket/rest: saved passengers, invoice mailing) and the user sign-in page (/ticket/oauth).
 * One in-memory HTTP server: its state starts from a JSON data file (see stubs/data.json) and changes with
 * the requests. It routes on the path only, because the app's FinalHttp stand-in sends every URL here.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TravelServer {

    private static final String DOWNLOAD = "/api/rest/version/download/";
    private static final String CUSTOMER = "/ticket/rest/user/customer";
    private static final String ORDER_EDIT = "/api/rest/bus/order/edit/";
    private static final String ORDER = "/api/rest/bus/order/";
    private static final String EXPRESS = "/ticket/rest/express/";
    private static final String[] CUSTOMER_FIELDS = {"name", "cardType", "cardNo", "mobile", "type", "birthday"};
    private static final String[] ADDRESS_FIELDS = {"name", "province", "city", "area", "address", "code", "mobile"};

    private final HttpServer server;
    private final JSONObject apps;      // app id -> secret
    private final JSONObject version;   // newest version: versionName, apkName, content
    private final JSONObject sites;     // origin -> [{site, stationCode}]
    private final JSONArray carpool;
    private final JSONArray users;      // {username, accessToken, customers, orders, addresses, mailings}
    private final Set<String> sessions = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId;

    private TravelServer(String dataJson, int port) throws IOException {
        JSONObject data = JSON.parseObject(dataJson, Feature.OrderedField);
        // every section may be left out
        apps = data.containsKey("apps") ? data.getJSONObject("apps") : new JSONObject();
        version = data.containsKey("version") ? data.getJSONObject("version") : new JSONObject();
        sites = data.containsKey("sites") ? data.getJSONObject("sites") : new JSONObject();
        carpool = data.containsKey("carpool") ? data.getJSONArray("carpool") : new JSONArray();
        users = data.containsKey("users") ? data.getJSONArray("users") : new JSONArray();
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("accessToken") == null) u.put("accessToken", newToken());
            for (String key : new String[]{"customers", "orders", "addresses", "mailings"}) {
                if (u.getJSONArray(key) == null) u.put(key, new JSONArray());
            }
            for (String key : new String[]{"customers", "addresses"}) {
                for (Object o : u.getJSONArray(key)) {
                    String id = ((JSONObject) o).getString("id");
                    if (id != null && id.matches("\\d{1,9}")) nextId = Math.max(nextId, Integer.parseInt(id));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with dataJson, the text of a data file. */
    public static TravelServer start(String dataJson, int port) throws IOException {
        return new TravelServer(dataJson, port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** args: data file path, port. */
    public static void main(String[] args) throws IOException {
        String path = args.length > 0 ? args[0] : "stubs/data.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        TravelServer s = start(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), port);
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- routing

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/ticket/oauth")) {
                signInPage(ex, q.get("redirect"), null);
            } else if (path.equals("/ticket/oauth/login")) {
                if ("POST".equals(method)) q.putAll(parseForm(new String(readBody(ex), StandardCharsets.UTF_8)));
                login(ex, q);
            } else if (path.startsWith(DOWNLOAD) && "GET".equals(method)) {
                download(ex, path.substring(DOWNLOAD.length()));
            } else if (path.equals("/api/rest/session") && "POST".equals(method)) {
                json(ex, session(body(ex)));
            } else if (!sessions.contains(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")))) {
                send(ex, 401, "text/plain; charset=utf-8", "未授权，请重新获取令牌".getBytes(StandardCharsets.UTF_8));
            } else {
                Object answer = route(ex, method, path, q);
                if (answer != null) json(ex, answer);
            }
        } catch (com.alibaba.fastjson.JSONException e) {
            send(ex, 400, "text/plain; charset=utf-8", "请求格式错误".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("服务器错误: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Session-protected services; null when the answer was already sent. */
    private Object route(HttpExchange ex, String method, String path, Map<String, String> q) throws IOException {
        boolean get = "GET".equals(method);
        if (get && path.equals("/api/rest/version/versionCode")) return version(q.get("versionCode"));
        if (get && path.equals("/api/rest/trip/goods")) return tripGoods();
        if (get && path.equals("/api/rest/bus/site")) return busSites(q.get("origin"));
        if (path.equals(CUSTOMER) || path.startsWith(CUSTOMER + "/")) {
            JSONObject user = userByToken(q.get("token"));
            if (user == null) {
                send(ex, 401, "text/plain; charset=utf-8", "用户未登录".getBytes(StandardCharsets.UTF_8));
                return null;
            }
            String id = path.length() > CUSTOMER.length() ? path.substring(CUSTOMER.length() + 1) : null;
            if (id == null && get) return user.getJSONArray("customers");
            if (id == null && "POST".equals(method)) return addCustomer(user, body(ex));
            if (id == null && "PUT".equals(method)) return updateCustomer(user, body(ex));
            if (id != null && "DELETE".equals(method)) return deleteCustomer(user, id);
        }
        if (get && path.startsWith(ORDER_EDIT)) return orderList(path.substring(ORDER_EDIT.length()), q.get("status"));
        if (path.startsWith(ORDER) && path.indexOf('/', ORDER.length()) < 0) {
            String orderNo = path.substring(ORDER.length());
            if (get) {
                JSONObject order = findOrder(orderNo);
                return order != null ? order : error(40404, "订单不存在");
            }
            if ("DELETE".equals(method)) {
                return refund(orderNo, q.get("type"), ex.getRequestHeaders().getFirst("sign"),
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
        }
        String op = path.startsWith(EXPRESS) ? path.substring(EXPRESS.length()) : "";
        if (get && op.matches("getOrder|expressAddress|expressAddressSave|expressAddressDelete|expressCreate")) {
            JSONObject user = userByToken(q.get("token"));
            if (user == null) return fail("用户不存在");
            switch (op) {
                case "getOrder": return mailableOrders(user);
                case "expressAddress": return ok("list", user.getJSONArray("addresses"));
                case "expressAddressSave": return saveAddress(user, q);
                case "expressAddressDelete": return deleteAddress(user, q.get("id"));
                default: return createMailing(user, q);
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", ("未找到: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        return null;
    }

    // ---------------------------------------------------------------- travel API

    private JSONObject session(JSONObject b) {
        String appId = b.getString("username");
        String timestamp = b.getString("timestamp");
        String secret = appId == null ? null : apps.getString(appId);
        if (secret == null) return obj("errmsg", "应用不存在");
        if (timestamp == null || !hex("SHA-1", appId + secret + timestamp).equals(b.getString("signature"))) {
            return obj("errmsg", "签名错误");
        }
        String token = newToken();
        sessions.add(token);
        return obj("token", token, "expire", "-1");
    }

    private JSONObject version(String current) {
        if (version.getString("versionName") == null || compareVersions(version.getString("versionName"), current) <= 0) {
            return obj("success", false, "message", "已是最新版本");
        }
        String apk = version.getString("apkName");
        return obj("success", true, "version", obj("versionName", version.getString("versionName"),
                "downloadURL", baseUrl() + DOWNLOAD + apk, "apkName", apk));
    }

    private void download(HttpExchange ex, String name) throws IOException {
        if (!name.equals(version.getString("apkName")) || version.getString("content") == null) {
            send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/vnd.android.package-archive",
                    version.getString("content").getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject tripGoods() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (Object o : carpool) {
            try {
                if (f.parse(((JSONObject) o).getString("expiryDate")).getTime() > now) list.add(o);
            } catch (ParseException | NullPointerException e) {
                // no valid expiry date: not offered
            }
        }
        return ok("list", list);
    }

    private JSONObject busSites(String origin) {
        JSONArray known = origin == null ? null : sites.getJSONArray(origin);
        if (known == null) return obj("errmsg", "暂无该出发地的班次");
        JSONArray list = new JSONArray();
        for (Object o : known) {
            JSONObject s = (JSONObject) o;
            list.add(obj("site", s.getString("site"), "origin", origin, "stationCode", s.getString("stationCode")));
        }
        return obj("siteList", list);
    }

    private JSONObject orderList(String accessToken, String status) {
        JSONObject user = userByToken(accessToken);
        if (user == null) return error(40004, "用户不存在");
        JSONArray list = new JSONArray();
        for (Object o : user.getJSONArray("orders")) {
            if (status == null || status.equals(((JSONObject) o).getString("status"))) list.add(o);
        }
        return obj("orderList", list);
    }

    private JSONObject refund(String orderNo, String type, String sign, String session) {
        if (sign == null || !sign.equals(hex("MD5", orderNo + session))) return error(40003, "签名错误");
        JSONObject order = findOrder(orderNo);
        if (order == null) return error(40404, "订单不存在");
        if (!"2".equals(type)) return error(40002, "不支持的退票类型");
        int n = 0;
        for (Object o : order.getJSONArray("tickets")) {
            JSONObject t = (JSONObject) o;
            if ("2".equals(t.getString("status"))) {
                t.put("status", "3");
                n++;
            }
        }
        if (n == 0) return error(40005, "该订单没有可退的车票");
        return obj("orderNo", orderNo, "refunded", n);
    }

    // ---------------------------------------------------------------- ticket service: passengers

    private JSONObject addCustomer(JSONObject user, JSONObject b) {
        if (blank(b.getString("name")) || blank(b.getString("cardNo"))) return obj("message", "姓名和证件号码不能为空");
        JSONObject c = obj("id", String.valueOf(++nextId));
        copy(b, c, CUSTOMER_FIELDS);
        user.getJSONArray("customers").add(c);
        return c;
    }

    private JSONObject updateCustomer(JSONObject user, JSONObject b) {
        JSONObject c = byId(user.getJSONArray("customers"), b.getString("id"));
        if (c == null) return obj("message", "乘客不存在");
        if (blank(b.getString("name")) || blank(b.getString("cardNo"))) return obj("message", "姓名和证件号码不能为空");
        copy(b, c, CUSTOMER_FIELDS);
        return c;
    }

    private JSONObject deleteCustomer(JSONObject user, String id) {
        JSONArray list = user.getJSONArray("customers");
        return list.remove(byId(list, id)) ? obj("success", true) : fail("乘客不存在");
    }

    // ---------------------------------------------------------------- ticket service: invoice mailing

    private JSONObject mailableOrders(JSONObject user) {
        JSONArray list = new JSONArray();
        for (Object o : user.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            if (mailable(user, order)) {
                JSONObject g = order.getJSONObject("goods");
                list.add(obj("id", order.getString("orderNo"),
                        "goods", obj("line", g.getString("line"), "date", g.getString("date"), "time", g.getString("time")),
                        "subList", order.getJSONArray("tickets")));
            }
        }
        return ok("list", list);
    }

    private JSONObject saveAddress(JSONObject user, Map<String, String> q) {
        for (String f : ADDRESS_FIELDS) {
            if (blank(q.get(f))) return fail("请填写完整的邮寄地址信息");
        }
        JSONArray list = user.getJSONArray("addresses");
        JSONObject a;
        if (!blank(q.get("id"))) {
            a = byId(list, q.get("id"));
            if (a == null) return fail("邮寄地址不存在");
        } else {
            a = obj("id", String.valueOf(++nextId));
            list.add(a);
        }
        copy(q, a, ADDRESS_FIELDS);
        return ok("id", a.getString("id"));
    }

    private JSONObject deleteAddress(JSONObject user, String id) {
        JSONArray list = user.getJSONArray("addresses");
        return list.remove(byId(list, id)) ? obj("success", true) : fail("邮寄地址不存在");
    }

    private JSONObject createMailing(JSONObject user, Map<String, String> q) {
        JSONArray orderNos = new JSONArray();
        for (String no : String.valueOf(q.get("orderNos")).split(",")) {
            no = no.trim();
            if (no.isEmpty() || "null".equals(no)) continue;
            JSONObject order = byKey(user.getJSONArray("orders"), "orderNo", no);
            if (order == null || !mailable(user, order)) return fail("订单" + no + "不能邮寄发票");
            orderNos.add(no);
        }
        if (orderNos.isEmpty()) return fail("请选择要邮寄发票的订单");
        if (byId(user.getJSONArray("addresses"), q.get("addressId")) == null) return fail("邮寄地址不存在");
        user.getJSONArray("mailings").add(obj("id", String.valueOf(++nextId), "orderNos", orderNos,
                "addressId", q.get("addressId"), "price", q.get("price")));
        return obj("success", true);
    }

    /** Issued (status 29) and not yet in one of the user's mailings. */
    private static boolean mailable(JSONObject user, JSONObject order) {
        if (!"29".equals(order.getString("status"))) return false;
        for (Object m : user.getJSONArray("mailings")) {
            if (((JSONObject) m).getJSONArray("orderNos").contains(order.getString("orderNo"))) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- sign-in page

    private void signInPage(HttpExchange ex, String redirect, String message) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>用户登录</title></head><body>"
                + "<h3>用户登录</h3>" + (message == null ? "" : "<p style=\"color:red\">" + esc(message) + "</p>")
                + "<form method=\"POST\" action=\"/ticket/oauth/login\" accept-charset=\"UTF-8\">"
                + "<input type=\"hidden\" name=\"redirect\" value=\"" + esc(redirect) + "\">"
                + "<label>用户名 <input type=\"text\" name=\"username\"></label> "
                + "<button type=\"submit\">登录</button></form></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void login(HttpExchange ex, Map<String, String> p) throws IOException {
        String redirect = p.get("redirect");
        JSONObject user = byKey(users, "username", p.get("username"));
        if (blank(redirect)) {
            signInPage(ex, redirect, "缺少回调地址");
            return;
        }
        if (user == null) {
            signInPage(ex, redirect, "用户名不存在");
            return;
        }
        // Each value URL-encoded; the separators stay plain.
        StringBuilder customers = new StringBuilder();
        for (Object o : user.getJSONArray("customers")) {
            JSONObject c = (JSONObject) o;
            if (customers.length() > 0) customers.append('|');
            customers.append(enc(raw(c, "cardNo"))).append(',').append(enc(raw(c, "cardType"))).append(',')
                    .append(enc(raw(c, "mobile"))).append(',').append(enc(raw(c, "name")));
        }
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "id=" + user.getString("accessToken")
                + "&username=" + enc(user.getString("username")) + "&customers=" + customers;
        // HttpServer writes header chars as single bytes: pass the UTF-8 bytes so they go out unchanged.
        ex.getResponseHeaders().set("Location", new String(location.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject userByToken(String accessToken) {
        return accessToken == null ? null : byKey(users, "accessToken", accessToken);
    }

    private JSONObject findOrder(String orderNo) {
        for (Object u : users) {
            JSONObject order = byKey(((JSONObject) u).getJSONArray("orders"), "orderNo", orderNo);
            if (order != null) return order;
        }
        return null;
    }

    private static JSONObject byId(JSONArray list, String id) {
        return byKey(list, "id", id);
    }

    private static JSONObject byKey(JSONArray list, String key, String value) {
        if (value == null) return null;
        for (Object o : list) {
            if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    private static void copy(Map<String, ?> from, JSONObject to, String[] fields) {
        for (String f : fields) {
            if (from.containsKey(f)) to.put(f, from.get(f) == null ? null : String.valueOf(from.get(f)));
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(String key, Object value) {
        return obj("success", true, key, value);
    }

    private static JSONObject fail(String message) {
        return obj("success", false, "message", message);
    }

    private static JSONObject error(int code, String message) {
        return obj("errcode", code, "errmsg", message);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String raw(JSONObject o, String key) {
        String s = o.getString(key);
        return s == null ? "" : s;
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Compares dotted version numbers; a missing one counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        JSONObject b = JSON.parseObject(new String(readBody(ex), StandardCharsets.UTF_8));
        return b == null ? new JSONObject() : b;
    }

    private static void json(HttpExchange ex, Object answer) throws IOException {
        byte[] bytes = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
