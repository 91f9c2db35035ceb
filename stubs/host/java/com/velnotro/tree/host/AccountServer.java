/*
 * Stand-in for the account server (AccountSdk.baseUrl), Facebook's Graph ids_for_business and the
 * AddCrm customer-service service: a small HTTP server on 127.0.0.1 that keeps accounts, passwords,
 * SMS codes, access tokens, quick-login ids and Facebook players in memory, checks what the client
 * sends (signatures made with the client id and the server time, codes, passwords, basic auth)
 * and answers in the JSON / XML the SDK's handlers read. pointSdkHere() sets the three addresses.
 */
package com.velnotro.tree.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velnotro.sdk.AccountSdk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountServer {
    /** The salt the SDK signs quick-login requests with. */
    public static final String SIGNATURE_SALT = "YOUR_SIGNATURE_SALT";
    public static final String CRM_USER = "YOUR_CRM_USER";
    public static final String CRM_PASSWORD = "YOUR_CRM_PASSWORD";
    public static final String FACEBOOK_APP_ID = "fbapp-1";
    /** Seconds a server time stays good for a signature. */
    static final long TIME_WINDOW = 300;

    public static final class Account {
        public final String name;
        public final String uid;
        public String password;

        Account(String name, String uid, String password) {
            this.name = name;
            this.uid = uid;
            this.password = password;
        }
    }

    /** Account name -> account. */
    public final Map<String, Account> accounts = new HashMap<String, Account>();
    /** Phone -> SMS code sent and not used yet. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Access token -> account (a quick id's token maps to its own account). */
    public final Map<String, Account> tokens = new HashMap<String, Account>();
    /** Quick-login id -> its account; binding points it at a registered account. */
    public final Map<String, Account> quickIds = new HashMap<String, Account>();
    /** Facebook access token -> Facebook user id. */
    public final Map<String, String> facebookTokens = new HashMap<String, String>();
    /** Every request: method, path and form or query, in arrival order. */
    public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

    private final HttpServer server;
    private final Random random = new Random();
    private int nextUid = 100001;

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the SDK's server, Graph and AddCrm addresses at this server. */
    public void pointSdkHere() {
        AccountSdk.baseUrl = url();
        AccountSdk.graphUrl = url() + "/graph";
        AccountSdk.crmUrl = url() + "/crm/AddCrm";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account addAccount(String name, String password) {
        Account account = new Account(name, String.valueOf(nextUid++), password);
        accounts.put(name, account);
        return account;
    }

    /** Signs the account in as the server would, and returns its new access token. */
    public synchronized String issueToken(Account account) {
        String token = "tok" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, account);
        return token;
    }

    /** The last request to this path, or null. */
    public synchronized Map<String, String> last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).get("path").equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        params.put("path", path);
        params.put("method", exchange.getRequestMethod());
        String type = "application/json; charset=utf-8";
        String body;
        synchronized (this) {
            requests.add(params);
            try {
                if (path.startsWith("/crm/")) {
                    if (!authorized(exchange)) {
                        exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"crm\"");
                        send(exchange, 401, "text/plain", "unauthorized");
                        return;
                    }
                    type = "text/xml; charset=utf-8";
                    body = addCrm(params);
                } else if (path.startsWith("/graph/")) {
                    body = idsForBusiness(path, params);
                } else if (path.startsWith("/currency/mobile")) {
                    type = "text/html; charset=utf-8";
                    body = "<html><body><a href=\"" + url() + "/currency/mobile/close_webview\">close</a></body></html>";
                } else if (path.startsWith("/mobile_api/")) {
                    body = api(path.substring("/mobile_api/".length()), params);
                } else {
                    body = null;
                }
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
                return;
            }
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "not found");
        } else {
            send(exchange, 200, type, body);
        }
    }

    private String api(String action, Map<String, String> p) throws Exception {
        switch (action) {
        case "get_time":
            return ok().put("time", String.valueOf(now())).toString();
        case "check_account":
            return accounts.containsKey(p.get("account")) ? error(1019, "此帳號已被註冊") : ok().toString();
        case "send_reg_sms":
            if (smsCodes.containsKey(p.get("account"))) {
                return error(801, "認證簡訊已寄出");
            }
            smsCodes.put(p.get("account"), String.format("%06d", random.nextInt(1000000)));
            return ok().toString();
        case "register_sms": {
            String code = smsCodes.get(p.get("account"));
            if (code == null || !code.equals(p.get("smsauth"))) {
                return error(802, "簡訊認證碼錯誤");
            }
            if (accounts.containsKey(p.get("account"))) {
                return error(1019, "此帳號已被註冊");
            }
            smsCodes.remove(p.get("account"));
            addAccount(p.get("account"), p.get("password"));
            return ok().toString();
        }
        case "login": {
            Account account = accounts.get(p.get("account"));
            if (!clientKnown(p) || account == null || !account.password.equals(p.get("password"))) {
                return error(1001, "帳號或密碼錯誤");
            }
            return ok().put("access_token", issueToken(account)).toString();
        }
        case "verify_access_token": {
            Account account = tokens.get(p.get("access_token"));
            if (account == null) {
                return error(1002, "access token 無效");
            }
            return ok().put("access_token", p.get("access_token")).put("pid", account.name).put("uid", account.uid).toString();
        }
        case "get_noreg_id": {
            if (!timeGood(p.get("ts")) || !md5(p.get("client_id") + p.get("ts") + SIGNATURE_SALT).equals(p.get("sig"))) {
                return error(1003, "簽章錯誤");
            }
            String quickId = "nr" + (nextUid++);
            Account account = new Account(quickId, quickId, null);
            quickIds.put(quickId, account);
            return ok().put("noreg_id", quickId).put("access_token", issueToken(account)).toString();
        }
        case "noreg_login": {
            String quickId = p.get("noreg_id");
            if (!timeGood(p.get("ts")) || !md5(p.get("client_id") + p.get("ts") + quickId + SIGNATURE_SALT).equals(p.get("sig"))) {
                return error(1003, "簽章錯誤");
            }
            Account account = tokens.get(p.get("access_token"));
            if (account == null || !(account.name.equals(quickId) || account == quickIds.get(quickId))) {
                return error(1002, "access token 無效");
            }
            return ok().put("noreg_id", quickId).put("access_token", issueToken(account)).toString();
        }
        case "bind_noreg_id": {
            Account account = tokens.get(p.get("access_token"));
            if (account == null) {
                return error(1002, "access token 無效");
            }
            if (!quickIds.containsKey(p.get("noreg_id"))) {
                return error(1005, "快速登入帳號不存在");
            }
            quickIds.put(p.get("noreg_id"), account);
            return ok().toString();
        }
        case "fb_access_token": {
            if (!timeGood(p.get("ts")) || !md5("facebook" + p.get("uid") + p.get("client_id") + p.get("ts")).equals(p.get("sig"))) {
                return error(1003, "簽章錯誤");
            }
            // appid carries the business ids that ids_for_business handed out.
            String businessId = p.get("appid").split(",")[0];
            if (!businessId.startsWith("biz-") || !facebookTokens.containsValue(businessId.substring(4))) {
                return error(1004, "Facebook 帳號無效");
            }
            String name = "fb_" + businessId.substring(4);
            Account account = accounts.containsKey(name) ? accounts.get(name) : addAccount(name, null);
            return ok().put("access_token", issueToken(account)).toString();
        }
        case "store_pay_log": {
            Account account = tokens.get(p.get("access_token"));
            if (account == null) {
                return error(1002, "access token 無效");
            }
            return ok().toString();
        }
        default:
            return null;
        }
    }

    /** GET /graph/v2.4/{uid}/ids_for_business?access_token= */
    private String idsForBusiness(String path, Map<String, String> p) throws Exception {
        String[] parts = path.split("/");
        String userId = facebookTokens.get(p.get("access_token"));
        // Any failure here is answered with an error object that holds only a message, and
        // handle() sends it with HTTP 200. The Graph API answers a bad token with HTTP 400, and
        // its error object also carries the type OAuthException and code 190. The path is only
        // checked for five segments, so its version and edge name are never compared. The user id
        // must equal the token's own id, so the alias me, which Graph accepts, is refused here.
        if (parts.length != 5 || userId == null || !userId.equals(parts[3])) {
            return new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.")).toString();
        }
        JSONObject entry = new JSONObject().put("id", "biz-" + userId).put("app", new JSONObject().put("id", FACEBOOK_APP_ID));
        return new JSONObject().put("data", new JSONArray().put(entry)).toString();
    }

    private String addCrm(Map<String, String> p) {
        String[] fields = { "GameId", "UserName", "UserTel", "UserMail", "Game", "CharName", "GameUID", "QContent" };
        String retval = "K";
        String message = "已收到您的問題，客服人員將盡快回覆";
        for (String field : fields) {
            if (p.get(field) == null || p.get(field).isEmpty()) {
                retval = "E";
                message = "資料不完整：" + field;
                break;
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><CrmResult><Retval>" + retval + "</Retval><MESSAGE>"
                + message + "</MESSAGE></CrmResult>";
    }

    private boolean authorized(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (CRM_USER + ":" + CRM_PASSWORD).getBytes(StandardCharsets.UTF_8));
        return expected.equals(auth);
    }

    private boolean clientKnown(Map<String, String> p) {
        return p.get("client_id") != null && !p.get("client_id").isEmpty();
    }

    private static boolean timeGood(String ts) {
        try {
            return Math.abs(now() - Long.parseLong(ts)) <= TIME_WINDOW;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 1);
    }

    private static String error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
