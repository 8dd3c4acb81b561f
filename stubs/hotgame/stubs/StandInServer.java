// Stand-in for the QuickGame server and the invite server, on 127.0.0.1.
package hotgame.stubs;

import android.content.Context;
import android.net.Uri;

import com.ft.android.sdk.utils.FTSDKUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens at the port the settings in assets/overseasdk name: the QuickGame server (POST
 * quickgame/ACTION) and the invite server (POST uuwidget/invite/ACTION). Every answer is computed
 * from the request's form fields; a field an action needs and lacks is refused. Each request is
 * kept, by path, for whoever wants to look.
 * Invite codes carry two check digits, so a code this server issued is known in any later run.
 */
public final class StandInServer {
    private static HttpServer server;
    private static final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private static final Set<String> facebookRequests = new HashSet<>();
    private static final AtomicInteger orders = new AtomicInteger();

    private StandInServer() {
    }

    /** Starts the server unless it runs already. */
    public static synchronized void start(Context context) throws IOException {
        if (server != null) {
            return;
        }
        int port = Uri.parse(FTSDKUtils.getPropertiesParameter(context, "QG_SERVER")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The form fields of each request made to path so far, oldest first. */
    public static synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, new ArrayList<>()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(exchange.getRequestBody());
        synchronized (StandInServer.class) {
            requests.computeIfAbsent(path, p -> new ArrayList<>()).add(form);
        }
        String reply;
        int status = 200;
        try {
            if (path.startsWith("/quickgame/")) {
                reply = quickGame(path.substring("/quickgame/".length()), form).toString();
            } else if (path.startsWith("/uuwidget/invite/")) {
                reply = invite(path.substring("/uuwidget/invite/".length()), form).toString();
            } else {
                status = 404;
                reply = "{}";
            }
        } catch (Exception e) {
            status = 500;
            reply = "{}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject quickGame(String action, Map<String, String> form) throws Exception {
        switch (action) {
            case "guestLogin": {
                String missing = missing(form, "deviceId");
                if (missing != null) {
                    return refusal(1, "missing " + missing);
                }
                String uid = "G" + hex(form.get("gameId") + "|" + form.get("deviceId")).substring(0, 10);
                String token = hex(uid + "|" + System.nanoTime());
                return new JSONObject().put("result", true).put("data", new JSONObject().put("uid", uid).put("token", token));
            }
            case "orderPay": {
                String missing = missing(form, "uid", "goodsId", "productOrderNo");
                if (missing != null) {
                    return refusal(1, "missing " + missing);
                }
                String orderNo = "QG" + orders.incrementAndGet() + hex(form.get("uid") + "|" + form.get("productOrderNo")).substring(0, 8);
                return new JSONObject().put("result", true).put("data", new JSONObject().put("orderNo", orderNo));
            }
            case "verifyGooglePlay": {
                String missing = missing(form, "purchaseData", "orderNum");
                if (missing != null) {
                    return refusal(1, "missing " + missing);
                }
                JSONObject purchase;
                try {
                    purchase = new JSONObject(new String(Base64.getDecoder().decode(form.get("purchaseData")), StandardCharsets.UTF_8));
                    purchase.getString("orderId");
                } catch (Exception e) {
                    return refusal(2, "purchase data cannot be read");
                }
                return new JSONObject().put("result", true).put("data", new JSONObject()
                        .put("orderNo", form.get("orderNum")).put("googleOrderId", purchase.getString("orderId")));
            }
            case "fbShareEvent":
            case "fbActInit":
            case "fbLikeEvent":
            case "fbInviteEvent":
            case "fbUserClaimEvent": {
                String missing = missing(form, "uid", "serverInfo", "roleInfo");
                if (missing != null) {
                    return refusal(1, "missing " + missing);
                }
                JSONObject record = new JSONObject(form).put("action", action);
                return new JSONObject().put("result", true).put("data", new JSONArray().put(record));
            }
            default:
                return refusal(404, "unknown action " + action);
        }
    }

    private static JSONObject invite(String action, Map<String, String> form) throws Exception {
        String missing = "create".equals(action)
                ? missing(form, "gameId", "serverId", "userId", "roleId")
                : missing(form, "inviteCode");
        if (missing != null) {
            return new JSONObject().put("returnCode", "002").put("message", "missing " + missing);
        }
        String code = form.get("inviteCode");
        boolean known;
        synchronized (StandInServer.class) {
            switch (action) {
                case "create":
                    code = hex(form.get("gameId") + "|" + form.get("serverId") + "|" + form.get("userId") + "|" + form.get("roleId"))
                            .substring(0, 6).toUpperCase();
                    code += checkDigits(code);
                    return new JSONObject().put("returnCode", "000").put("message", code);
                case "record":
                    facebookRequests.add(code);
                    return new JSONObject().put("returnCode", "000").put("message", "recorded");
                case "input":
                    known = code.length() == 8 && code.substring(6).equals(checkDigits(code.substring(0, 6)));
                    break;
                case "facebook":
                    known = facebookRequests.contains(code);
                    break;
                default:
                    return new JSONObject().put("returnCode", "404").put("message", "unknown action " + action);
            }
        }
        return known
                ? new JSONObject().put("returnCode", "000").put("message", "invite accepted").put("inviteCode", code)
                : new JSONObject().put("returnCode", "001").put("message", "unknown invite code").put("inviteCode", code);
    }

    private static String checkDigits(String code) throws Exception {
        return hex("invite|" + code).substring(0, 2).toUpperCase();
    }

    private static JSONObject refusal(int id, String message) throws Exception {
        return new JSONObject().put("result", false).put("error", new JSONObject().put("id", id).put("message", message));
    }

    private static String missing(Map<String, String> form, String... keys) {
        for (String key : keys) {
            String value = form.get(key);
            if (value == null || value.isEmpty()) {
                return key;
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String hex(String text) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
