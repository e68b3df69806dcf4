package com.velvabex.gametools.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server, served on this machine's loopback with the paths the SDK calls:
 * the game config (with an RSA public key whose private key stays here), real-name auth, the
 * product list and orders, SMS codes, pre-registration (RSA-encrypted request, answer AES-encrypted
 * under the key it carries), registration by openid and the analytics endpoint. Setting
 * HTTPUtils.UrlRewriter to {@link #rewrite} sends every request of the SDK here, whatever its host.
 */
public class GameServer {
    public static final String PRODUCT_CODE = "demo_product_code";
    public static final String PRODUCT_KEY = "demo_product_key";
    public static final String ANALYTICS_APP_ID = "demo_analytics_app";

    private static final String[][] PRODUCTS = {{"gold_60", "60金币", "600"}, {"gold_300", "300金币", "3000"}};

    private static class Player {
        long userId;
        String openid;
        int age = -1;
    }

    private final HttpServer http;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Player> byOpenid = new HashMap<>();
    private final Map<String, Player> byTicket = new HashMap<>();
    private final Map<Long, Player> byUserId = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    public long nextUserId = 10001;
    private int nextOrder = 1;

    /**
     * Each received analytics entry ({"#type", "#event_name", "#account_id", "properties", ...}).
     */
    public final List<JSONObject> analytics = new ArrayList<>();
    /**
     * Each order created, as the pay params handed to the pay adapter.
     */
    public final List<JSONObject> orders = new ArrayList<>();

    public GameServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Maps any of the SDK's URLs onto this server, keeping path and query.
     */
    public String rewrite(String url) {
        URI uri = URI.create(url);
        return "http://127.0.0.1:" + http.getAddress().getPort() + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    /**
     * The last code sent to this phone, as the player reads it from the SMS.
     */
    public synchronized String readSms(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<JSONObject> analyticsOf(String type) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject entry : analytics) {
            if (entry.optString("#type").equals(type)) {
                found.add(entry);
            }
        }
        return found;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String body = read(exchange.getRequestBody());
            synchronized (this) {
                answer = route(exchange.getRequestURI().getPath(), body);
            }
        } catch (Exception e) {
            answer = "{\"code\":500,\"msg\":\"" + e + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.startsWith("404") ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(String path, String body) throws Exception {
        if (path.equals("/mobile/user/preregist")) {
            return preregist(body);
        }
        JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        switch (path) {
            case "/default/extra/getNewConfigs":
                return ok(new JSONObject()
                        .put("VelvabexRSAPublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                        .put("ProductCode", PRODUCT_CODE)
                        .put("ProductKey", PRODUCT_KEY)
                        .put("ShushuAppId", ANALYTICS_APP_ID)
                        .put("ShushuServerUrl", "https://analytics.example/sync")
                        .put("EnableGEDryRunPayEvent", 1)
                        .put("CustomerService", "400-000-0000"));
            case "/default/user/getUserAuth": {
                Player player = byUserId.get(request.optLong("userId"));
                return player == null || player.age < 0 ? fail(1, "未实名认证") : ok(authData(player.age));
            }
            case "/default/user/auth": {
                Player player = byUserId.get(request.optLong("userId"));
                int age = ageOf(request.optString("idcard"));
                if (player == null || age < 0 || request.optString("name").isEmpty()) {
                    return fail(1, "认证失败");
                }
                player.age = age;
                return ok(authData(age));
            }
            case "/default/product/getProductList": {
                JSONArray list = new JSONArray();
                for (String[] product : PRODUCTS) {
                    list.put(new JSONObject().put("productId", product[0]).put("productName", product[1])
                            .put("price", Long.parseLong(product[2])));
                }
                return new JSONObject().put("code", 0).put("data", list).toString();
            }
            case "/default/product/createOrder":
                return createOrder(request);
            case "/default/dypns/SendSmsVerifyCode": {
                String phone = request.optString("phoneNumber");
                if (!phone.matches("^1[3-9]\\d{9}$")) {
                    return fail(1, "手机号错误");
                }
                smsCodes.put(phone, String.format("%04d", random.nextInt(10000)));
                return ok(new JSONObject());
            }
            case "/default/dypns/CheckSmsVerifyCode": {
                String phone = request.optString("phoneNumber");
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(request.optString("verifyCode"))) {
                    return fail(1, "验证码错误");
                }
                smsCodes.remove(phone);
                return new JSONObject().put("code", 0).put("ticket", newTicket(player("phone:" + phone))).toString();
            }
            case "/default/user/register": {
                boolean newUser = !byOpenid.containsKey(request.optString("openid"));
                Player player = player(request.getString("openid"));
                return ok(new JSONObject().put("userId", player.userId).put("openid", player.openid)
                        .put("newUser", newUser).put("token", UUID.randomUUID().toString()));
            }
            case "/sync": {
                if (!ANALYTICS_APP_ID.equals(request.optString("appid"))) {
                    return fail(1, "appid错误");
                }
                JSONArray data = request.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    analytics.add(data.getJSONObject(i));
                }
                return ok(new JSONObject());
            }
            default:
                return "404 " + path;
        }
    }

    private String preregist(String body) throws Exception {
        byte[] encrypted = Base64.getMimeDecoder().decode(body);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        int block = ((RSAPublicKey) keys.getPublic()).getModulus().bitLength() / 8;
        for (int offset = 0; offset < encrypted.length; offset += block) {
            plain.write(rsa.doFinal(encrypted, offset, Math.min(block, encrypted.length - offset)));
        }
        JSONObject request = new JSONObject(plain.toString("UTF-8"));
        Player player;
        boolean newUser = false;
        if (request.has("ticket")) {
            player = byTicket.get(request.getString("ticket"));
        } else if (request.has("openid")) {
            newUser = !byOpenid.containsKey(request.getString("openid"));
            player = player(request.getString("openid"));
        } else {
            player = null;
        }
        String answer = player == null ? fail(2, "登录凭证无效") : ok(new JSONObject()
                .put("newUser", newUser)
                .put("token", UUID.randomUUID().toString())
                .put("userId", player.userId)
                .put("openid", player.openid)
                .put("ticket", newTicket(player)));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(request.getString("aesSecretkey").getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(aes.doFinal(answer.getBytes(StandardCharsets.UTF_8)));
    }

    private String createOrder(JSONObject request) throws JSONException {
        if (!byOpenid.containsKey(request.optString("openid"))) {
            return fail(3, "用户未登录");
        }
        for (String[] product : PRODUCTS) {
            if (product[0].equals(request.optString("productId"))) {
                String orderId = String.format("GT%06d", nextOrder++);
                JSONObject params = new JSONObject()
                        .put("orderId", orderId)
                        .put("productId", product[0])
                        .put("amount", Long.parseLong(product[2]) * Math.max(1, request.optInt("productNum")))
                        .put("paymentMode", request.optInt("paymentMode"))
                        .put("extra", request.optJSONObject("extra"));
                orders.add(params);
                return ok(new JSONObject().put("orderId", orderId).put("params", params.toString()));
            }
        }
        return fail(2, "商品不存在");
    }

    private Player player(String openid) {
        Player player = byOpenid.get(openid);
        if (player == null) {
            player = new Player();
            player.userId = nextUserId++;
            player.openid = openid;
            byOpenid.put(openid, player);
            byUserId.put(player.userId, player);
        }
        return player;
    }

    private String newTicket(Player player) {
        String ticket = UUID.randomUUID().toString();
        byTicket.put(ticket, player);
        return ticket;
    }

    /**
     * Age in whole years from the birth date in an 18-character ID number; -1 when malformed.
     */
    static int ageOf(String idcard) {
        if (!idcard.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idcard.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Minors may play on Fridays, Saturdays and Sundays (20:00 to 21:00, which the SDK checks).
     */
    private static JSONObject authData(int age) throws JSONException {
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        return new JSONObject().put("age", age).put("timestamp", System.currentTimeMillis())
                .put("canPlay", day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY);
    }

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data).toString();
    }

    private static String fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
