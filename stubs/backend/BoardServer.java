/*
 * Stand-in for the app's backend server (board.example), which can't be had here: a small HTTP
 * server on this machine that answers the calls the app makes through APIService under /api/.
 * It keeps accounts, access tokens and each account's settings in memory. The app versions it
 * reports (now, required) are its settings: -Dboard.version.now and -Dboard.version.required, and
 * -Dboard.port sets its port. Start it with `mvn compile exec:java`, then point the app at it with
 * -Dwekimeki.server=http://127.0.0.1:PORT/.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class BoardServer {

    /**
     * One member: what mypage returns, and what the modify calls change.
     */
    private static class Account {
        String id;
        String password;
        String email;
        String nickname;
        String deviceToken;
        boolean receivePush = true;
        boolean receiveReplyPush = true;
        boolean openProfile = false;
    }

    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Account> mTokens = new HashMap<>();
    private final HttpServer mServer;
    private String mVersionNow;
    private String mVersionRequired;

    public BoardServer(int port, String versionNow, String versionRequired) throws IOException {
        mVersionNow = versionNow;
        mVersionRequired = versionRequired;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        BoardServer server = new BoardServer(Integer.getInteger("board.port", 8080),
                System.getProperty("board.version.now", "1.0.0"),
                System.getProperty("board.version.required", "1.0.0"));
        System.out.println("Board stand-in at " + server.getUrl() + " (app: -Dwekimeki.server=" + server.getUrl() + ")");
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public synchronized void setVersion(String now, String required) {
        mVersionNow = now;
        mVersionRequired = required;
    }

    /**
     * The device token the member last signed in or up with, null for no such member.
     */
    public synchronized String getDeviceToken(String id) {
        Account account = mAccounts.get(id);
        return account == null ? null : account.deviceToken;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String query = "GET".equals(exchange.getRequestMethod())
                ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> info;
        synchronized (this) {
            info = answer(path, parse(query));
        }
        byte[] body = info == null ? new byte[0]
                : new Gson().toJson(Map.of("info", info)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(info == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * The info object for one call, null for a path it doesn't serve.
     */
    private Map<String, Object> answer(String path, Map<String, String> f) {
        switch (path) {
            case "version/android":
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("now", mVersionNow);
                version.put("required", mVersionRequired);
                return ok("version", version);
            case "register":
                return register(f);
            case "login":
                Account member = mAccounts.get(f.getOrDefault("mem_userid", ""));
                if (member == null || !member.password.equals(f.get("mem_password"))) {
                    return refuse("아이디 또는 비밀번호가 올바르지 않습니다.");
                }
                return signIn(member, f);
        }
        if (!path.equals("mypage") && !path.startsWith("membermodify/")) {
            return null;
        }
        Account account = mTokens.get(f.getOrDefault("access_token", ""));
        if (account == null) {
            return refuse("로그인이 필요합니다.");
        }
        switch (path) {
            case "mypage":
                Map<String, Object> info = ok("mem_userid", account.id);
                info.put("mem_email", account.email);
                info.put("mem_nickname", account.nickname);
                info.put("mem_receive_push", account.receivePush);
                info.put("mem_receive_reply_push", account.receiveReplyPush);
                info.put("mem_open_profile", account.openProfile);
                return info;
            case "membermodify/email_modify":
                if (blank(f.get("mem_email"))) {
                    return refuse("이메일을 입력해 주세요.");
                }
                account.email = f.get("mem_email");
                return ok(null, null);
            case "membermodify/nickname_modify":
                if (blank(f.get("mem_nickname"))) {
                    return refuse("닉네임을 입력해 주세요.");
                }
                account.nickname = f.get("mem_nickname");
                return ok(null, null);
            case "membermodify/password_modify":
                if (!account.password.equals(f.get("cur_password"))) {
                    return refuse("기존 비밀번호가 올바르지 않습니다.");
                }
                if (blank(f.get("new_password")) || !f.get("new_password").equals(f.get("new_password_re"))) {
                    return refuse("새 비밀번호와 비밀번호 확인값이 일치하지 않습니다.");
                }
                account.password = f.get("new_password");
                return ok(null, null);
            case "membermodify/open_profile_modify":
                return setFlag(f.get("mem_open_profile"), value -> account.openProfile = value);
            case "membermodify/receive_push_modify":
                return setFlag(f.get("mem_receive_push"), value -> account.receivePush = value);
            case "membermodify/receive_reply_push_modify":
                return setFlag(f.get("mem_receive_reply_push"), value -> account.receiveReplyPush = value);
        }
        return null;
    }

    private Map<String, Object> register(Map<String, String> f) {
        String id = f.get("mem_userid");
        if (blank(id) || blank(f.get("mem_email")) || blank(f.get("mem_password")) || blank(f.get("mem_nickname"))) {
            return refuse("필수 항목을 입력해 주세요.");
        }
        if (mAccounts.containsKey(id)) {
            return refuse("이미 사용중인 아이디입니다.");
        }
        if (!f.get("mem_password").equals(f.get("mem_password_re"))) {
            return refuse("비밀번호와 비밀번호 확인값이 일치하지 않습니다.");
        }
        Account account = new Account();
        account.id = id;
        account.password = f.get("mem_password");
        account.email = f.get("mem_email");
        account.nickname = f.get("mem_nickname");
        mAccounts.put(id, account);
        return signIn(account, f);
    }

    private Map<String, Object> signIn(Account account, Map<String, String> f) {
        account.deviceToken = f.get("mem_device_token");
        String token = UUID.randomUUID().toString();
        mTokens.put(token, account);
        return ok("access_token", token);
    }

    private static Map<String, Object> setFlag(String value, Consumer<Boolean> setter) {
        if (!"1".equals(value) && !"0".equals(value)) {
            return refuse("잘못된 값입니다.");
        }
        setter.accept("1".equals(value));
        return ok(null, null);
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("result", 1);
        if (key != null) {
            info.put(key, value);
        }
        return info;
    }

    private static Map<String, Object> refuse(String message) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("result", 0);
        info.put("msg", message);
        return info;
    }
}
