// Stand-in for the app's config/sign-in/account service (api/queryConfigByKey, api/dologin,
// api/doRegister, api/updatePsw, api/delAccount, api/updateVip, api/feedback) and for the two
// WeChat web API routes the app calls (sns/oauth2/access_token, sns/userinfo).
// Plain JDK HTTP server on 127.0.0.1 only; users live in memory. The port is the one in
// src/main/res/values/config.xml (api_base_url, wechat_api_base).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BackendServer {
    public static final int DEFAULT_PORT = 18080;

    private static HttpServer server;
    private static final Map<String, UserRecord> users = new HashMap<>();
    private static final Set<String> paidOrders = new HashSet<>();
    private static final Gson gson = new Gson();
    /** config.json, read at the first api/queryConfigByKey. */
    private static JsonObject config;

    /** One user as the app's User model reads it. The password is kept apart and never sent. */
    static class UserRecord {
        String appid;
        String createDate;
        int isVip;
        String loginType;
        String nickName;
        String orderNo;
        String state;
        String updateDate;
        String username;
        String vipDay;
        String vipDeadline;
        String vipType;
        transient String pwd;
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    /** Stops the server and forgets every user and paid order. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        synchronized (users) {
            users.clear();
            paidOrders.clear();
        }
    }

    /** Test-only: marks an order as paid, so api/updateVip accepts it. Nothing else does. */
    public static void markPaid(String orderNo) {
        synchronized (users) {
            paidOrders.add(orderNo);
        }
    }

    /** Test-only: puts an account in place (md5Password as the app sends it: Md5Util.md5). */
    public static void addUser(String username, String md5Password) {
        synchronized (users) {
            users.put(username, newUser(username, md5Password, "1", null, null));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        String path = exchange.getRequestURI().getPath();
        Object answer;
        synchronized (users) {
            answer = route(path, p);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/api/queryConfigByKey":
                return queryConfig(p.get("key"));
            case "/api/doRegister": {
                String username = p.get("username");
                if (empty(username) || empty(p.get("pwd"))) {
                    return answer(0, "账号或密码为空", null);
                }
                if (users.containsKey(username)) {
                    return answer(1, "账号已存在", null);
                }
                UserRecord user = newUser(username, p.get("pwd"), p.get("loginType"), p.get("nickName"), p.get("appid"));
                users.put(username, user);
                return answer(200, "注册成功", user);
            }
            case "/api/dologin": {
                UserRecord user = users.get(p.get("username"));
                if (user == null) {
                    return answer(0, "账号不存在", null);
                }
                if (!user.pwd.equals(p.get("pwd"))) {
                    return answer(0, "密码错误", null);
                }
                return answer(200, "登录成功", user);
            }
            case "/api/updatePsw": {
                UserRecord user = users.get(p.get("username"));
                if (user == null) {
                    return answer(0, "账号不存在", null);
                }
                if (!user.pwd.equals(p.get("oldPsw"))) {
                    return answer(0, "原密码错误", null);
                }
                if (empty(p.get("newPsw"))) {
                    return answer(0, "新密码为空", null);
                }
                user.pwd = p.get("newPsw");
                user.updateDate = now();
                return answer(200, "修改成功", user);
            }
            case "/api/delAccount": {
                UserRecord user = users.get(p.get("username"));
                if (user == null || !user.pwd.equals(p.get("password"))) {
                    return answer(0, "账号或密码错误", null);
                }
                users.remove(user.username);
                return answer(200, "注销成功", null);
            }
            case "/api/updateVip": {
                UserRecord user = users.get(p.get("username"));
                if (user == null || !user.pwd.equals(p.get("psw"))) {
                    return answer(0, "账号或密码错误", null);
                }
                String orderNo = p.get("orderNo");
                if (empty(orderNo) || !paidOrders.contains(orderNo)) {
                    return answer(0, "订单未支付", null);
                }
                user.isVip = 1;
                user.vipType = p.get("vipType");
                user.orderNo = orderNo;
                user.vipDay = String.valueOf(vipDays(user.vipType));
                Calendar deadline = Calendar.getInstance();
                deadline.add(Calendar.DAY_OF_YEAR, vipDays(user.vipType));
                user.vipDeadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(deadline.getTime());
                user.updateDate = now();
                return answer(200, "开通成功", user);
            }
            case "/api/feedback":
                if (empty(p.get("content"))) {
                    return answer(0, "内容为空", null);
                }
                return answer(200, "提交成功", null);
            case "/sns/oauth2/access_token": {
                String code = p.get("code");
                Map<String, Object> m = new LinkedHashMap<>();
                if (empty(code)) {
                    m.put("errcode", 40029);
                    return m;
                }
                // Any non-empty code is accepted, and the token and openid are built from it;
                // WeChat checks the code and also returns expires_in, refresh_token and scope.
                m.put("access_token", "token_" + code);
                m.put("openid", "openid_" + code);
                return m;
            }
            case "/sns/userinfo": {
                String openid = p.get("openid");
                Map<String, Object> m = new LinkedHashMap<>();
                if (empty(openid) || empty(p.get("access_token"))) {
                    m.put("errcode", 40003);
                    return m;
                }
                // Only openid and nickname are returned, and the token is not matched to the
                // openid; WeChat's sns/userinfo checks the token and also returns fields such as
                // sex, headimgurl and privilege.
                m.put("openid", openid);
                m.put("nickname", "微信用户");
                return m;
            }
            default:
                return null;
        }
    }

    /** AdConfigModel answer for a key, read from config.json beside this class (key -> answer). */
    private static Object queryConfig(String key) {
        if (config == null) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/config.json")) {
                config = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        JsonElement found = key == null ? null : config.get(key);
        return found != null ? found : answer(0, "未找到配置", null);
    }

    private static Map<String, Object> answer(int code, String msg, Object obj) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("obj", obj);
        return m;
    }

    private static UserRecord newUser(String username, String pwd, String loginType, String nickName, String appid) {
        UserRecord user = new UserRecord();
        user.appid = appid;
        user.username = username;
        user.pwd = pwd;
        user.loginType = loginType;
        user.nickName = nickName;
        user.isVip = 0;
        user.state = "0";
        user.createDate = now();
        user.updateDate = user.createDate;
        return user;
    }

    /** Days per MemberLevel code: 0 forever, 1 month, 2 quarter, 3 half year, 4 year, 5 two years, 6 three years. */
    private static int vipDays(String vipType) {
        switch (vipType == null ? "" : vipType) {
            case "0": return 36500;
            case "2": return 90;
            case "3": return 180;
            case "4": return 365;
            case "5": return 730;
            case "6": return 1095;
            default: return 30;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (empty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
