// Stand-in platform server (see PlatformServer): payments. The product list (plain, discounted for
// web payment, and per product with its pay channels), orders created for a user and completed once
// with the store's purchase data, the purchase record a user has, and the web payment page.
// Products come from settings.properties ("products" and "product.<id>"); orders stay in memory.
package platform;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayApi {
    /** One order: who buys what, on which channel, and whether the store's purchase completed it. */
    public static final class Order {
        public final String id, userId, product, channel, server, role;
        public volatile boolean completed;
        public volatile String purchase;

        public Order(String id, String userId, String product, String channel, String server, String role) {
            this.id = id;
            this.userId = userId;
            this.product = product;
            this.channel = channel;
            this.server = server;
            this.role = role;
        }
    }

    /** Every order of the run, by id. */
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger serial = new AtomicInteger(1000);

    static void register(PlatformServer server) {
        server.api("/platform/config/b", params -> {
            String app = checkApp(server, params.get("appId"));
            if (app != null) return error(2001, app, "modified", "", "data", new JSONObject().put("products", new JSONArray()));
            JSONArray list = new JSONArray();
            List<String[]> products = products(server);
            for (int i = 0; i < products.size(); i++) {
                String[] p = products.get(i);
                list.put(PlatformServer.json("productName", p[0], "productChannelName", params.get("channel"),
                        "localeCode", params.get("locale"), "title", p[1], "description", p[2], "pri", p[3],
                        "currencyCode", p[4], "currencySymbol", p[5], "priMillion", Long.parseLong(p[6]),
                        "productId", String.valueOf(i + 1)));
            }
            return PlatformServer.ok().put("modified", server.settings.get("modified"))
                    .put("data", new JSONObject().put("products", list));
        });
        server.api("/platform/config/a", params -> {
            String app = checkApp(server, params.get("appId"));
            if (app != null) return error(2001, app, "data", new JSONObject().put("products", new JSONArray()));
            JSONArray list = new JSONArray();
            for (String[] p : products(server)) {
                if (p.length > 7) list.put(PlatformServer.json("priOld", p[3], "priNew", p[7], "productName", p[0]));
            }
            return PlatformServer.ok().put("data", new JSONObject().put("products", list));
        });
        // Read with "r" and "d" by its caller: the pay channels one product is sold on.
        server.api("/mproduct/plist", params -> {
            String[] p = product(server, params.get("name"));
            String app = checkApp(server, params.get("app"));
            if (app != null || p == null) {
                return PlatformServer.json("r", 2002, "d", app != null ? app : "unknown product", "products", new JSONArray());
            }
            JSONArray list = new JSONArray();
            list.put(channel(p, "gp", params.get("locale"), p[3], p[6]));
            if (p.length > 7) {
                long micros = Math.round(Double.parseDouble(p[7]) * 1000000);
                list.put(channel(p, "d", params.get("locale"), p[7], String.valueOf(micros)));
            }
            return PlatformServer.json("r", 0, "d", "", "products", list);
        });
        server.api("/platform/a/d", params -> {
            String app = checkApp(server, params.get("appId"));
            if (app != null) return error(2001, app, "orderId", "", "isTest", 0);
            if (AccountApi.byUid(params.get("userId")) == null) return error(3001, "no user", "orderId", "", "isTest", 0);
            if (product(server, params.get("productName")) == null) {
                return error(3002, "unknown product " + params.get("productName"), "orderId", "", "isTest", 0);
            }
            if (empty(params.get("serverId")) || empty(params.get("roleName"))) {
                return error(3003, "no game server or role", "orderId", "", "isTest", 0);
            }
            Order o = new Order("HZ" + serial.incrementAndGet(), params.get("userId"), params.get("productName"),
                    params.get("channel"), decode(params.get("serverId")), decode(params.get("roleName")));
            orders.put(o.id, o);
            return PlatformServer.ok().put("orderId", o.id).put("isTest", 0);
        });
        // Completes an order once, with the store purchase that paid it: Play's (gp_*) or the
        // external payment app's (gpOrder, gpJson, URL-encoded).
        server.api("/platform/a/e", params -> {
            String id = decode(params.get("orderId"));
            Order o = id == null ? null : orders.get(id);
            String json = params.containsKey("gp_json") ? params.get("gp_json") : decode(params.get("gpJson"));
            String storeOrder = params.containsKey("gp_order") ? params.get("gp_order") : decode(params.get("gpOrder"));
            if (o == null) return error(3004, "unknown order " + id, "orderId", String.valueOf(id));
            if (o.completed) return error(3005, "order already completed", "orderId", id);
            if (empty(json) || empty(storeOrder)) return error(3006, "no purchase", "orderId", id);
            JSONObject purchase = new JSONObject(json);
            if (!o.product.equals(purchase.optString("productId"))) {
                return error(3007, "purchase is for another product", "orderId", id);
            }
            for (Order other : orders.values()) {
                if (storeOrder.equals(other.purchase)) return error(3008, "purchase already used", "orderId", id);
            }
            o.purchase = storeOrder;
            o.completed = true;
            return PlatformServer.ok().put("orderId", id);
        });
        // A user who has completed an order before may pay on the web.
        server.api("/platform/config/checkUserQualification", params -> {
            String user = params.get("userid");
            if (AccountApi.byUid(user) == null) return error(3001, "no user", "isHaveQualification", 0);
            int has = 0;
            for (Order o : orders.values()) {
                if (o.completed && o.userId.equals(user)) has = 1;
            }
            return PlatformServer.ok().put("isHaveQualification", has);
        });
        // The web payment page: the order it opens for the user, with the discounted price. There
        // is no payment service on this machine, so the order stays unpaid.
        server.page("/platform/a/c", params -> {
            String[] p = product(server, params.get("productId"));
            String user = params.get("userId");
            if (p == null || AccountApi.byUid(user) == null) return page("Payment", "<p>Unknown product or user.</p>");
            Order o = new Order("HZ" + serial.incrementAndGet(), user, p[0], params.get("channel"),
                    decode(params.get("serverId")), decode(params.get("roleName")));
            orders.put(o.id, o);
            String price = p.length > 7 ? p[7] : p[3];
            return page("Payment", "<h1>" + p[1] + "</h1><p>" + p[5] + price + " " + p[4] + " (" + o.channel
                    + ")</p><p>Order " + o.id + " for " + o.role + " on " + o.server
                    + "</p><p>No payment service on this machine: the order is unpaid.</p>");
        });
    }

    private static JSONObject channel(String[] p, String channel, String locale, String price, String micros) {
        return PlatformServer.json("name", p[0], "channel", channel, "locale", locale, "title", p[1], "desc", p[2],
                "pri", price, "curCode", p[4], "curSym", p[5], "priAM", Long.parseLong(micros), "id", p[0] + "." + channel);
    }

    /** The products in order: id, title, description, price, currency code, symbol, micros, [web price]. */
    static List<String[]> products(PlatformServer server) {
        List<String[]> out = new ArrayList<>();
        for (String id : server.settings.get("products").split(",")) {
            String line = server.settings.get("product." + id.trim());
            if (line.isEmpty()) continue;
            String[] f = line.split("\\|");
            String[] p = new String[f.length + 1];
            p[0] = id.trim();
            System.arraycopy(f, 0, p, 1, f.length);
            out.add(p);
        }
        return out;
    }

    static String[] product(PlatformServer server, String id) {
        for (String[] p : products(server)) {
            if (p[0].equals(id)) return p;
        }
        return null;
    }

    private static String checkApp(PlatformServer server, String app) {
        return server.settings.get("mosdk_morlia_app_id").equals(app) ? null : "unknown app " + app;
    }

    private static JSONObject error(int code, String message, Object... more) throws Exception {
        JSONObject e = PlatformServer.error(code, message);
        for (int i = 0; i < more.length; i += 2) e.put((String) more[i], more[i + 1]);
        return e;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String decode(String s) {
        return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }
}
