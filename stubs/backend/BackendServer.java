// Stand-in for the app's backend (config, accounts, VIP) and WeChat's sign-in and pay servers: a small local HTTP server.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    public static volatile boolean payAnswersPaid = false;

    private static final String[] VIP_NAMES = {"永久会员", "年度会员", "月度会员"};
    private static final int[] VIP_DAYS = {0, 365, 30};

    private final Gson gson = new Gson();
    private final JsonObject configs = read("config.json");
    private final JsonObject prices = read("vip_prices.json");
    private final JsonObject wechat = read("wechat.json");
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Order> paidOrders = new HashMap<>();
    private final File storeFile;
    private final HttpServer server;
    private Map<String, Account> accounts = new HashMap<>();

    static class Account {
        String appid;
        String username;
        String password;
        String nickName;
        String loginType;
        String createDate;
        String updateDate;
        int isVip;
        String vipType;
        String vipDay;
        String vipDeadline;
        String orderNo;
    }

    static class Order {
        String appid;
        int totalFee;
    }

    private BackendServer(int port) throws IOException {
        String store = System.getProperty("backend.store");
        storeFile = store == null || store.isEmpty() ? null : new File(store);
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend on http://127.0.0.1:" + server.port() + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String answer;
        String type = "application/json;charset=utf-8";
        try {
            if (path.equals("pay/unifiedorder")) {
                answer = unifiedOrder(body);
                type = "text/xml;charset=utf-8";
            } else {
                Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
                p.putAll(parseForm(body));
                answer = api(path, p);
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = answer.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String api(String path, Map<String, String> p) {
        switch (path) {
            case "api/queryConfigByKey":
                return queryConfig(p.get("key"));
            case "api/doRegister":
                return register(p);
            case "api/dologin":
                Account user = find(p, "pwd");
                return user == null ? result(0, "账号或密码错误", null) : result(200, "登录成功", userObj(user));
            case "api/updatePsw":
                return updatePsw(p);
            case "api/delAccount":
                return delAccount(p);
            case "api/updateVip":
                return updateVip(p);
            case "api/queryVipPriceByKey":
                JsonArray list = p.get("key") == null ? null : prices.getAsJsonArray(p.get("key"));
                return list == null ? result(0, "会员配置不存在", null) : result(200, "成功", list);
            case "sns/oauth2/access_token":
                return accessToken(p);
            case "sns/userinfo":
                return userInfo(p);
            default:
                return null;
        }
    }

    private String queryConfig(String key) {
        JsonObject config = key == null ? null : configs.getAsJsonObject(key);
        if (config == null) {
            return result(0, "配置不存在", null);
        }
        JsonObject o = config.deepCopy();
        o.addProperty("code", 200);
        o.addProperty("msg", "成功");
        return o.toString();
    }

    private String register(Map<String, String> p) {
        String username = p.get("username");
        if (isEmpty(username) || isEmpty(p.get("pwd"))) {
            return result(0, "账号或密码不能为空", null);
        }
        if (accounts.containsKey(key(p.get("appid"), username))) {
            return result(1, "账号已存在", null);
        }
        Account a = new Account();
        a.appid = p.get("appid");
        a.username = username;
        a.password = p.get("pwd");
        a.loginType = isEmpty(p.get("loginType")) ? "1" : p.get("loginType");
        a.nickName = isEmpty(p.get("nickName")) ? username : p.get("nickName");
        a.createDate = now();
        a.updateDate = a.createDate;
        accounts.put(key(a.appid, username), a);
        save();
        return result(200, "注册成功", userObj(a));
    }

    private String updatePsw(Map<String, String> p) {
        Account a = find(p, "oldPsw");
        if (a == null) {
            return result(0, "原密码错误", null);
        }
        if (isEmpty(p.get("newPsw"))) {
            return result(0, "新密码不能为空", null);
        }
        a.password = p.get("newPsw");
        a.updateDate = now();
        save();
        return result(200, "密码修改成功", userObj(a));
    }

    private String delAccount(Map<String, String> p) {
        Account a = find(p, "password");
        if (a == null) {
            return result(0, "密码错误", null);
        }
        accounts.remove(key(a.appid, a.username));
        save();
        return result(200, "注销成功", null);
    }

    private String updateVip(Map<String, String> p) {
        Account a = find(p, "psw");
        if (a == null) {
            return result(0, "账号或密码错误", null);
        }
        int type = Arrays.asList("0", "1", "2").indexOf(p.get("vipType"));
        if (type < 0) {
            return result(0, "会员类型错误", null);
        }
        Order order = paidOrders.get(p.get("orderNo"));
        if (order == null || order.totalFee != price(order.appid, VIP_NAMES[type]) * 100) {
            return result(0, "订单未支付", null);
        }
        paidOrders.remove(p.get("orderNo"));
        a.isVip = 1;
        a.vipType = p.get("vipType");
        a.orderNo = p.get("orderNo");
        if (type == 0) {
            a.vipDay = null;
            a.vipDeadline = null;
        } else {
            LocalDate from = a.vipDeadline == null ? LocalDate.now() : LocalDate.parse(a.vipDeadline);
            a.vipDeadline = from.plusDays(VIP_DAYS[type]).toString();
            checkVip(a);
        }
        a.updateDate = now();
        save();
        return result(200, "会员开通成功", userObj(a));
    }

    private int price(String appid, String name) {
        JsonArray list = appid == null ? null : prices.getAsJsonArray(appid);
        if (list != null) {
            for (JsonElement e : list) {
                JsonObject goods = e.getAsJsonObject();
                if (name.equals(goods.get("productName").getAsString())) {
                    return Integer.parseInt(goods.get("productPrice").getAsString());
                }
            }
        }
        return -1;
    }

    private String accessToken(Map<String, String> p) {
        JsonElement secret = wechat.getAsJsonObject("apps").get(String.valueOf(p.get("appid")));
        if (secret == null || !secret.getAsString().equals(p.get("secret"))) {
            return wechatError("40125", "invalid appsecret");
        }
        if (isEmpty(p.get("code"))) {
            return wechatError("40029", "invalid code");
        }
        // The openid is derived from the code, so the same code always gives the same openid and
        // can be used again, whereas WeChat codes are single-use.
        String openid = "o" + md5(p.get("code")).substring(0, 27);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, openid);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        // Reports 7200 seconds, but tokens in this stub never expire.
        o.addProperty("expires_in", 7200);
        // The refresh token is random and is not kept. This stub handles no refresh path, so such
        // a request would get a 404.
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("openid", openid);
        o.addProperty("scope", "snsapi_userinfo");
        return o.toString();
    }

    private String userInfo(Map<String, String> p) {
        String openid = tokens.get(String.valueOf(p.get("access_token")));
        if (openid == null || !openid.equals(p.get("openid"))) {
            return wechatError("40001", "invalid credential, access_token is invalid or not latest");
        }
        JsonObject o = new JsonObject();
        o.addProperty("openid", openid);
        // The profile is made up from the openid's last four characters, with empty location and
        // picture fields.
        o.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
        o.addProperty("sex", 0);
        o.addProperty("province", "");
        o.addProperty("city", "");
        o.addProperty("country", "");
        o.addProperty("headimgurl", "");
        o.add("privilege", new JsonArray());
        return o.toString();
    }

    private String unifiedOrder(String xml) {
        Map<String, String> m = parseXml(xml);
        JsonElement key = wechat.getAsJsonObject("merchants").get(String.valueOf(m.get("mch_id")));
        if (key == null || !sign(m, key.getAsString()).equals(m.get("sign"))) {
            return "<xml><return_code>FAIL</return_code><return_msg>签名错误</return_msg></xml>";
        }
        // In this stub, the unified-order call itself settles payment. It answers NOTPAY unless
        // payAnswersPaid is set, and otherwise records the order as paid. At WeChat, this call
        // only creates a prepay order, and payment happens afterwards.
        if (!payAnswersPaid) {
            return "<xml><return_code>SUCCESS</return_code><result_code>FAIL</result_code><err_code>NOTPAY</err_code><err_code_des>订单未支付</err_code_des></xml>";
        }
        Order order = new Order();
        order.appid = m.get("appid");
        order.totalFee = Integer.parseInt(m.get("total_fee"));
        paidOrders.put(m.get("out_trade_no"), order);
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        return "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg><result_code>SUCCESS</result_code>"
                + "<prepay_id>" + prepayId + "</prepay_id><trade_type>" + m.get("trade_type") + "</trade_type></xml>";
    }

    private static String sign(Map<String, String> m, String apiKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(m).entrySet()) {
            if (!e.getKey().equals("sign") && !isEmpty(e.getValue())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(apiKey);
        return md5(sb.toString()).toUpperCase();
    }

    private Account find(Map<String, String> p, String pwdField) {
        Account a = accounts.get(key(p.get("appid"), p.get("username")));
        if (a == null || !a.password.equals(p.get(pwdField))) {
            return null;
        }
        checkVip(a);
        return a;
    }

    private static void checkVip(Account a) {
        if (a.vipDeadline == null) {
            return;
        }
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(a.vipDeadline));
        if (days < 0) {
            a.isVip = 0;
            a.vipType = null;
            a.vipDay = null;
            a.vipDeadline = null;
        } else {
            a.vipDay = String.valueOf(days);
        }
    }

    private JsonObject userObj(Account a) {
        JsonObject o = gson.toJsonTree(a).getAsJsonObject();
        o.remove("password");
        return o;
    }

    private String result(int code, String msg, JsonElement obj) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (obj != null) {
            o.add("obj", obj);
        }
        return o.toString();
    }

    private static String wechatError(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o.toString();
    }

    private static String key(String appid, String username) {
        return appid + "/" + username;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (isEmpty(s)) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private static Map<String, String> parseXml(String xml) {
        Map<String, String> m = new HashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList nodes = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)))
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node n = nodes.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    m.put(n.getNodeName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return m;
    }

    private static JsonObject read(String name) {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/" + name), UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void load() throws IOException {
        if (storeFile == null || !storeFile.exists()) {
            return;
        }
        try (Reader r = new InputStreamReader(new FileInputStream(storeFile), UTF_8)) {
            Map<String, Account> stored = gson.fromJson(r, new TypeToken<Map<String, Account>>() {}.getType());
            if (stored != null) {
                accounts = stored;
            }
        }
    }

    private void save() {
        if (storeFile == null) {
            return;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(storeFile), UTF_8)) {
            gson.toJson(accounts, w);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
