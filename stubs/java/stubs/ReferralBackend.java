package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the referral backend that the SDK calls over HTTPS (www.ref-r.com and the
 * ".example" hosts), which cannot be reached here. A small HTTP server on 127.0.0.1, written from
 * the requests the SDK makes and the fields it reads back. It holds the brands of
 * stubs/brands.json and keeps in memory what the requests do to them: users, invites per source,
 * contacts, clicks and conversions. Every answer is computed from that state and the request.
 * HttpsToStandIn sends the JVM's https requests here.
 */
public final class ReferralBackend {
    private static ReferralBackend current;

    private final HttpServer server;
    private JSONArray brands;
    private final List<User> users = new ArrayList<>();
    private final Set<String> installs = new HashSet<>();
    private final Set<String> orders = new HashSet<>();
    private final List<String[]> pendingClicks = new ArrayList<>();
    /** Every conversion the stand-in accepted: "event referrer orderID purchaseValue". */
    public final List<String> conversions = new ArrayList<>();

    /** A registered user of a brand, with counts per campaign. */
    public static final class User {
        public final int id;
        final int bid;
        public String fname, email, mobile;
        public final String referralCode;
        public final Map<Integer, Map<String, Integer>> invites = new HashMap<>();
        public final Map<Integer, Integer> clicks = new HashMap<>();
        public final Map<Integer, Integer> converts = new HashMap<>();
        public final Map<Integer, JSONArray> contacts = new HashMap<>();

        User(int id, int bid, String fname, String email, String mobile) {
            this.id = id;
            this.bid = bid;
            this.fname = fname;
            this.email = email;
            this.mobile = mobile;
            this.referralCode = "JR" + (1000 + id);
        }

        String uniqueCode(int cid) {
            return referralCode + "C" + cid;
        }

        String irRef(int cid) {
            return bid + "-" + id + "-" + cid;
        }

        public int invites(int cid, String source) {
            return invites.getOrDefault(cid, new HashMap<>()).getOrDefault(source, 0);
        }
    }

    private ReferralBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "referral-backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the stand-in once and points the JVM's https requests at it; each call after that
     * empties its state and reloads the brands, as a fresh backend.
     */
    public static synchronized ReferralBackend start() {
        try {
            if (current == null) {
                current = new ReferralBackend();
            }
            current.reset();
            HttpsToStandIn.install(current.server.getAddress().getPort());
            return current;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static ReferralBackend get() {
        return current;
    }

    private synchronized void reset() throws IOException, JSONException {
        try (InputStream in = ReferralBackend.class.getResourceAsStream("brands.json")) {
            brands = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("brands");
        }
        users.clear();
        installs.clear();
        orders.clear();
        pendingClicks.clear();
        conversions.clear();
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
                try (InputStream in = ReferralBackend.class.getResourceAsStream("placeholder.png")) {
                    send(exchange, "image/png", in.readAllBytes());
                }
                return;
            }
            Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                q.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            JSONObject answer;
            synchronized (this) {
                answer = answer(path, q, exchange.getRemoteAddress().getAddress().getHostAddress());
            }
            send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, "text/plain", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8), 500);
        }
    }

    private JSONObject answer(String path, Map<String, String> q, String client) throws JSONException {
        if (path.startsWith("/c/o/")) {
            String[] parts = path.split("/");
            return resolveOneLink(Integer.parseInt(parts[3]), parts[4], client);
        }
        JSONObject brand = brand(q);
        if (brand == null) {
            return fail("Invalid brand");
        }
        switch (path) {
            case "/campaign/mobile_app/widgetSettings":
                return new JSONObject().put("Authentication", "success")
                        .put("default_campaign", brand.getInt("default_campaign"))
                        .put("campaigns", brand.getJSONArray("campaigns"))
                        .put("widgetSettings", brand.getJSONArray("widgetSettings"));
            case "/campaign/mobile_app/userDetails":
                return userDetails(brand, q);
            case "/campaign/mobile_app/updatePoints":
                return updatePoints(brand, q);
            case "/campaign/mobile_app/update_contact_details":
                return updateContacts(brand, q);
            case "/campaign/mobile_app/tracking":
                return tracking(brand, q);
            case "/campaign/mobile_app/tracking_ios":
                return claimClick(brand, client);
            case "/campaign/mobile_app/thankyouMsg":
                return thankYouMessage(q);
            default:
                return fail("Unknown path " + path);
        }
    }

    private JSONObject brand(Map<String, String> q) throws JSONException {
        for (int i = 0; i < brands.length(); i++) {
            JSONObject brand = brands.getJSONObject(i);
            if (String.valueOf(brand.getInt("bid")).equals(q.get("bid"))
                    && brand.getString("bid_e").equals(q.get("bid_e"))) {
                return brand;
            }
        }
        return null;
    }

    private static JSONObject campaign(JSONObject brand, int cid) throws JSONException {
        JSONArray campaigns = brand.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            if (campaigns.getJSONObject(i).getInt("campaignID") == cid) {
                return campaigns.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject userDetails(JSONObject brand, Map<String, String> q) throws JSONException {
        int cid = q.containsKey("campaignID") ? Integer.parseInt(q.get("campaignID")) : brand.getInt("default_campaign");
        JSONObject campaign = campaign(brand, cid);
        if (campaign == null) {
            return fail("Campaign data not found");
        }
        boolean byMobile = campaign.optInt("login_type", 1) == 2;
        String key = q.getOrDefault(byMobile ? "mobile" : "email", "");
        if (key.isEmpty()) {
            return fail("Parameter missing");
        }
        User user = null;
        for (User u : users) {
            if (u.bid == brand.getInt("bid") && key.equals(byMobile ? u.mobile : u.email)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User(users.size() + 1, brand.getInt("bid"), "", "", "");
            users.add(user);
        }
        for (String field : new String[]{"fname", "email", "mobile"}) {
            String value = q.getOrDefault(field, "");
            if (!value.isEmpty()) {
                if (field.equals("fname")) user.fname = value;
                if (field.equals("email")) user.email = value;
                if (field.equals("mobile")) user.mobile = value;
            }
        }
        JSONObject stats2 = new JSONObject();
        JSONArray campaigns = brand.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            int id = campaigns.getJSONObject(i).getInt("campaignID");
            stats2.put(String.valueOf(id), new JSONObject()
                    .put("referral_link", "https://jallera.links.example/r/i/" + id + "/" + user.uniqueCode(id))
                    .put("unique_code", user.uniqueCode(id))
                    .put("referral_stats", statsHtml(user, id))
                    .put("stats", totals(user, id)));
        }
        return new JSONObject().put("Authentication", "success").put("userID", user.id)
                .put("fname", user.fname).put("email", user.email).put("mobile", user.mobile)
                .put("referral_code", user.referralCode).put("userStats2", stats2);
    }

    private User user(JSONObject brand, String id) throws JSONException {
        for (User u : users) {
            if (u.bid == brand.getInt("bid") && String.valueOf(u.id).equals(id)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject updatePoints(JSONObject brand, Map<String, String> q) throws JSONException {
        User user = user(brand, q.get("userID"));
        String source = q.getOrDefault("source", "");
        if (user == null || source.isEmpty()) {
            return fail("Invalid user");
        }
        int cid = Integer.parseInt(q.get("campaignID"));
        user.invites.computeIfAbsent(cid, c -> new HashMap<>()).merge(source, 1, Integer::sum);
        return new JSONObject().put("Authentication", "success").put("referral_stats", statsHtml(user, cid))
                .put("message", "Thanks " + user.fname + ", your invite via " + source + " is counted.");
    }

    private JSONObject updateContacts(JSONObject brand, Map<String, String> q) throws JSONException {
        User user = user(brand, q.get("userID"));
        if (user == null) {
            return fail("Invalid user");
        }
        int cid = Integer.parseInt(q.get("campaignID"));
        JSONArray contacts = new JSONObject(q.get("contacts")).optJSONArray("contacts");
        user.contacts.put(cid, contacts == null ? new JSONArray() : contacts);
        return new JSONObject().put("Authentication", "success").put("referral_stats", statsHtml(user, cid));
    }

    /** The referrer of a conversion: "bid-userID-campaignID", else a referral code or a unique code. */
    private Object[] referrer(JSONObject brand, Map<String, String> q) throws JSONException {
        String ref = q.getOrDefault("referrer", "");
        String[] parts = ref.split("-");
        if (parts.length == 3 && parts[0].equals(String.valueOf(brand.getInt("bid")))) {
            User user = user(brand, parts[1]);
            if (user != null) {
                return new Object[]{user, Integer.parseInt(parts[2])};
            }
        }
        for (User u : users) {
            JSONArray campaigns = brand.getJSONArray("campaigns");
            for (int i = 0; i < campaigns.length(); i++) {
                int cid = campaigns.getJSONObject(i).getInt("campaignID");
                if (u.bid == brand.getInt("bid") && (u.uniqueCode(cid).equals(q.get("unique_code"))
                        || (u.referralCode.equals(q.get("referCode")) && cid == brand.getInt("default_campaign")))) {
                    return new Object[]{u, cid};
                }
            }
        }
        return null;
    }

    private JSONObject tracking(JSONObject brand, Map<String, String> q) throws JSONException {
        String event = q.getOrDefault("event", "");
        Object[] referrer = referrer(brand, q);
        if (referrer == null) {
            return fail("Referrer not found");
        }
        User user = (User) referrer[0];
        int cid = (Integer) referrer[1];
        JSONObject details = new JSONObject().put("event", event).put("referrer", user.irRef(cid));
        String once = event.equals("install") ? "install:" + brand.getInt("bid") + ":" + q.get("android_id")
                : "order:" + brand.getInt("bid") + ":" + q.get("orderID");
        if (!(event.equals("install") ? installs : orders).add(once)) {
            details.put("conversion", "fail").put("Error", event + " already tracked");
        } else {
            details.put("conversion", "success");
            user.converts.merge(cid, 1, Integer::sum);
            conversions.add(event + " " + user.irRef(cid) + " " + q.get("orderID") + " " + q.getOrDefault("purchaseValue", "0"));
        }
        return new JSONObject().put("Authentication", "success").put("conversion_details", details);
    }

    private JSONObject resolveOneLink(int cid, String code, String client) throws JSONException {
        for (User u : users) {
            if (u.uniqueCode(cid).equals(code)) {
                u.clicks.merge(cid, 1, Integer::sum);
                pendingClicks.add(new String[]{client, String.valueOf(u.bid), u.irRef(cid), u.referralCode});
                return new JSONObject().put("status", "1")
                        .put("data", new JSONObject().put("ir_ref", u.irRef(cid)).put("ir_code", u.referralCode));
            }
        }
        return new JSONObject().put("status", "0").put("message", "Link not found");
    }

    /** The server-side referrer lookup: the latest unclaimed click from the same address. */
    private JSONObject claimClick(JSONObject brand, String client) throws JSONException {
        for (int i = pendingClicks.size() - 1; i >= 0; i--) {
            String[] click = pendingClicks.get(i);
            if (click[0].equals(client) && click[1].equals(String.valueOf(brand.getInt("bid")))) {
                pendingClicks.remove(i);
                return new JSONObject().put("Authentication", "success").put("ir_ref", click[2]).put("ir_code", click[3]);
            }
        }
        return fail("No referrer found");
    }

    private JSONObject thankYouMessage(Map<String, String> q) throws JSONException {
        for (User u : users) {
            for (Integer cid : campaignIds(u)) {
                if (u.irRef(cid).equals(q.get("referrer"))) {
                    return new JSONObject().put("Authentication", "success")
                            .put("message", "<p>Welcome to Jallera! You joined on " + u.fname + "'s invite.</p>");
                }
            }
        }
        return fail("Referrer not found");
    }

    private List<Integer> campaignIds(User user) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < brands.length(); i++) {
            JSONObject brand = brands.getJSONObject(i);
            if (brand.getInt("bid") == user.bid) {
                JSONArray campaigns = brand.getJSONArray("campaigns");
                for (int j = 0; j < campaigns.length(); j++) {
                    ids.add(campaigns.getJSONObject(j).getInt("campaignID"));
                }
            }
        }
        return ids;
    }

    private static JSONObject totals(User user, int cid) throws JSONException {
        int invites = 0;
        for (int n : user.invites.getOrDefault(cid, new HashMap<>()).values()) {
            invites += n;
        }
        return new JSONObject().put("totalInvites", String.valueOf(invites))
                .put("totalClicks", String.valueOf(user.clicks.getOrDefault(cid, 0)))
                .put("totalConverts", String.valueOf(user.converts.getOrDefault(cid, 0)));
    }

    private static String statsHtml(User user, int cid) throws JSONException {
        JSONObject totals = totals(user, cid);
        return "<table><tr><td>Invites</td><td>" + totals.getString("totalInvites") + "</td></tr>"
                + "<tr><td>Clicks</td><td>" + totals.getString("totalClicks") + "</td></tr>"
                + "<tr><td>Conversions</td><td>" + totals.getString("totalConverts") + "</td></tr></table>";
    }

    private static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("Authentication", "fail").put("Error", error);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        send(exchange, type, body, 200);
    }

    private static void send(HttpExchange exchange, String type, byte[] body, int status) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
