// Stand-in for the app's backend API server (not the real one), used by the tests and by the Launch runner.
// Form POST to http://127.0.0.1:PORT/<endpoint> in, JSON out; state in memory, seeded from stub-data.json.
// GET /image/<name>.png serves the placeholder images kept in <data dir>/image.
package kr.co.lanretra.terravpn.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyAgreement;

public class StubApiServer {

    private static final List<String> ENDPOINTS = Arrays.asList("setMobileDeviceRegi", "getMobileDeviceList",
            "setMobileDeviceDelete", "setMobileWG", "getMobileServerUpdateTime", "getVpnServerlist",
            "setMobileVPNConnect", "setMobileVPNdeConnect", "setConnectWireguard", "setTrafficUpdate",
            "getMobileMyinfo", "getMobileNoticList", "getMobileChatinfo", "getMobilePaymentList",
            "setMobilePaymentRegi", "getMyPaymentlist");
    private static final String[] ITEM_FIELDS = {"idx", "code", "name", "nameCn", "nameJp", "nameEn",
            "priceKr", "priceCn", "priceJp", "priceEn"};

    private static class Member {
        String id, pass, wgIp, wgPriv, wgPub;
        int deviceLimit, host;
        final List<String[]> devices = new ArrayList<>();      // {idx, uniq, agent, conn, regdate}
        final List<Voucher> vouchers = new ArrayList<>();
        final Map<String, String> connections = new HashMap<>(); // connect_idx -> server_idx
    }

    private static class Voucher {
        String idx, itemIdx, payType;
        long regMs, expireMs, usedKb;
        int cnt;
    }

    private static class Session {
        final Member member;
        final String uniq;

        Session(Member member, String uniq) {
            this.member = member;
            this.uniq = uniq;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final JsonObject data;
    private final File imageDir;
    private HttpServer server;
    private int deviceSeq = 1, paySeq = 1, connectSeq = 1;

    private StubApiServer(File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        imageDir = new File(dataFile.getAbsoluteFile().getParentFile(), "image");
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.id = o.get("id").getAsString();
            m.pass = o.get("pass").getAsString();
            m.deviceLimit = o.get("deviceLimit").getAsInt();
            m.host = members.size() + 2;
            members.put(m.id, m);
        }
        for (JsonElement e : data.getAsJsonArray("paymentItems")) {
            items.put(e.getAsJsonObject().get("idx").getAsString(), e.getAsJsonObject());
        }
    }

    /** Starts on 127.0.0.1 (port 0 = ephemeral) with the data file stubs/stub-data.json of the working directory. */
    public static StubApiServer start(int port) {
        return start(port, "stubs/stub-data.json");
    }

    public static StubApiServer start(int port, String dataFile) {
        try {
            final StubApiServer stub = new StubApiServer(new File(dataFile));
            stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            stub.server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    stub.serve(exchange);
                }
            });
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        StubApiServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? args[1] : "stubs/stub-data.json");
        System.out.println("Stub API server: http://127.0.0.1:" + stub.getPort() + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = null;
            String type = "application/json; charset=UTF-8";
            if ("GET".equals(ex.getRequestMethod()) && path.matches("/image/[A-Za-z0-9_-]+\\.png")) {
                File f = new File(imageDir, path.substring(7));
                if (f.isFile()) {
                    body = Files.readAllBytes(f.toPath());
                    type = "image/png";
                }
            } else if ("POST".equals(ex.getRequestMethod())) {
                byte[] raw = ex.getRequestBody().readAllBytes();
                JsonObject out = answer(path.substring(1), parseForm(new String(raw, StandardCharsets.UTF_8)));
                if (out != null) body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> p = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    /** The answer of one endpoint, or null for an unknown one (404). */
    private synchronized JsonObject answer(String name, Map<String, String> p) {
        if (name.equals("setMobileLogin")) return login(p);
        if (!ENDPOINTS.contains(name)) return null;
        Session s = sessions.get(p.get("token"));
        if (s == null) return result("Z");
        Member m = s.member;
        JsonObject o = result("Y");
        JsonArray list = new JsonArray();
        switch (name) {
            case "setMobileDeviceRegi":
                if (s.uniq.isEmpty()) return no("No device id was sent at login.");
                if (device(m, s.uniq, 1) != null) return o;
                if (m.devices.size() >= m.deviceLimit) return no("The device limit (" + m.deviceLimit + ") is reached.");
                m.devices.add(new String[]{String.valueOf(deviceSeq++), s.uniq, str(p, "agent"), str(p, "conn"), date(now())});
                return o;
            case "getMobileDeviceList":
                for (String[] d : m.devices) list.add(obj("idx", d[0], "agent", d[2], "conn", d[3], "regdate", d[4]));
                o.add("data", list);
                return o;
            case "setMobileDeviceDelete":
                String[] d = device(m, str(p, "device_idx"), 0);
                if (d == null) return no("Unknown device.");
                m.devices.remove(d);
                return o;
            case "setMobileWG":
                String pub = str(p, "publickey"), priv = str(p, "privatekey");
                if (!isKeyPair(priv, pub)) return no("The WireGuard key pair is invalid.");
                for (Member other : members.values()) {
                    if (other != m && pub.equals(other.wgPub)) return err(no("The public key is already in use."), "SERVER19");
                }
                m.wgIp = "10.8.0." + m.host;
                m.wgPriv = priv;
                m.wgPub = pub;
                o.add("data", obj("ip", m.wgIp, "privatekey", priv, "publickey", pub));
                return o;
            case "getMobileServerUpdateTime":
                JsonElement time = data.getAsJsonObject("server_updatetime").get(str(p, "type"));
                if (time == null) return no("Unknown server type.");
                o.add("server_updatetime", time);
                return o;
            case "getVpnServerlist":
                JsonArray servers = data.getAsJsonObject("servers").getAsJsonArray(str(p, "server_type"));
                if (servers == null) return no("Unknown server type.");
                o.add("serverlist", servers.deepCopy());
                return o;
            case "setMobileVPNConnect":
                String sidx = str(p, "server_idx");
                if (server(null, sidx) == null) return no("Unknown server.");
                if (activeVoucher(m) == null) return err(no("There is no valid voucher."), "SERVER04");
                String cidx = String.valueOf(connectSeq++);
                m.connections.put(cidx, sidx);
                o.addProperty("connect_idx", cidx);
                return o;
            case "setMobileVPNdeConnect":
                return m.connections.remove(str(p, "connect_idx")) != null ? o : no("Unknown connection.");
            case "setConnectWireguard":
                if (server("WG", str(p, "serveridx")) == null) return no("Unknown WireGuard server.");
                if (m.wgPub == null || !m.wgIp.equals(str(p, "ip")) || !m.wgPub.equals(str(p, "key"))) {
                    return no("The WireGuard address or key is not registered.");
                }
                return o;
            case "setTrafficUpdate":
                Voucher v = voucher(m, str(p, "last_pay_idx"));
                if (v == null) return no("Unknown voucher.");
                long kb;
                try {
                    kb = Long.parseLong(str(p, "traffic").trim());
                } catch (NumberFormatException e) {
                    return no("Invalid traffic value.");
                }
                if (kb < 0) return no("Invalid traffic value.");
                v.usedKb += kb;
                if (v.usedKb > items.get(v.itemIdx).get("dataLimitKb").getAsLong()) return no("The data limit is exceeded.");
                return o;
            case "getMobileMyinfo":
                for (int i = m.vouchers.size() - 1; i >= 0; i--) {
                    Voucher w = m.vouchers.get(i);
                    list.add(obj("idx", w.idx, "expireDatetime", date(w.expireMs), "cnt", String.valueOf(w.cnt)));
                }
                JsonObject info = obj("id", m.id);
                info.add("lastPaymentInfo", list.size() == 0 ? JsonNull.INSTANCE : list);
                o.add("data", info);
                return o;
            case "getMobileNoticList":
                o.add("data", data.getAsJsonArray("notices").deepCopy());
                return o;
            case "getMobileChatinfo":
                o.add("data", data.getAsJsonObject("chatinfo").deepCopy());
                return o;
            case "getMobilePaymentList":
                for (JsonObject item : items.values()) {
                    JsonObject e = new JsonObject();
                    for (String f : ITEM_FIELDS) e.add(f, item.get(f));
                    list.add(e);
                }
                o.add("data", list);
                return o;
            case "setMobilePaymentRegi":
                return pay(m, p);
            default: // getMyPaymentlist
                String lang = str(p, "LANG").toUpperCase();
                String suffix = lang.equals("KR") ? "Kr" : lang.equals("CN") ? "Cn" : lang.equals("JP") ? "Jp" : "En";
                for (int i = m.vouchers.size() - 1; i >= 0; i--) {
                    Voucher w = m.vouchers.get(i);
                    JsonObject item = items.get(w.itemIdx);
                    list.add(obj("idx", w.idx, "itemName", item.get(suffix.equals("Kr") ? "name" : "name" + suffix).getAsString(),
                            "price", item.get("price" + suffix).getAsString(), "payType", w.payType, "regdate", date(w.regMs)));
                }
                o.add("data", list);
                return o;
        }
    }

    private JsonObject login(Map<String, String> p) {
        Member m = members.get(str(p, "id"));
        if (m == null || !m.pass.equals(str(p, "pass"))) return no("The id or password is wrong.");
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = String.format("%032x", new BigInteger(1, bytes));
        String uniq = str(p, "uniq");
        sessions.put(token, new Session(m, uniq));
        JsonObject o = obj("result", "Y", "tokenid", token, "deviceCheck", device(m, uniq, 1) != null ? "Y" : "N",
                "deviceCnt", String.valueOf(m.devices.size()), "deviceMaxCnt", String.valueOf(m.deviceLimit), "eventCheck", "N");
        o.addProperty("wg_ip", m.wgIp == null ? "" : m.wgIp);
        o.addProperty("wg_privatekey", m.wgPriv == null ? "" : m.wgPriv);
        o.addProperty("wg_publickey", m.wgPub == null ? "" : m.wgPub);
        return o;
    }

    private JsonObject pay(Member m, Map<String, String> p) {
        JsonObject item = items.get(str(p, "itemidx"));
        if (item == null) return no("Unknown item.");
        String payType = str(p, "pay_type");
        if (payType.isEmpty()) return no("No payment method.");
        if (payType.equals("PLAYSTORE")) {
            String product = null;
            try {
                JsonElement e = JsonParser.parseString(str(p, "signature")).getAsJsonObject().get("productId");
                product = e == null || e.isJsonNull() ? null : e.getAsString();
            } catch (RuntimeException ignored) {
                // not a purchase JSON
            }
            if (!item.get("code").getAsString().equals(product)) return no("The purchase does not match the item.");
        }
        Voucher v = new Voucher();
        v.idx = String.valueOf(paySeq++);
        v.itemIdx = item.get("idx").getAsString();
        v.payType = payType;
        v.regMs = now();
        v.expireMs = v.regMs + item.get("days").getAsLong() * 86_400_000L;
        v.cnt = item.get("deviceCnt").getAsInt();
        m.vouchers.add(v);
        JsonObject o = result("Y");
        o.addProperty("idx", v.idx);
        return o;
    }

    /** True when pub is the X25519 public key of priv (both standard base64 of 32 raw bytes). */
    static boolean isKeyPair(String priv, String pub) {
        try {
            byte[] scalar = Base64.getDecoder().decode(priv), want = Base64.getDecoder().decode(pub);
            if (scalar.length != 32 || want.length != 32) return false;
            KeyFactory kf = KeyFactory.getInstance("XDH");
            KeyAgreement ka = KeyAgreement.getInstance("X25519");
            ka.init(kf.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, scalar)));
            ka.doPhase(kf.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, BigInteger.valueOf(9))), true);
            return Arrays.equals(ka.generateSecret(), want);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** The member's device whose field (0 = idx, 1 = uniq) equals value. */
    private static String[] device(Member m, String value, int field) {
        for (String[] d : m.devices) if (d[field].equals(value)) return d;
        return null;
    }

    private static Voucher voucher(Member m, String idx) {
        for (Voucher v : m.vouchers) if (v.idx.equals(idx)) return v;
        return null;
    }

    private static Voucher activeVoucher(Member m) {
        for (Voucher v : m.vouchers) if (v.expireMs > now()) return v;
        return null;
    }

    /** The server with that serverIdx, in the given type or (type null) in any type. */
    private JsonObject server(String type, String idx) {
        for (Map.Entry<String, JsonElement> t : data.getAsJsonObject("servers").entrySet()) {
            if (type != null && !type.equals(t.getKey())) continue;
            for (JsonElement e : t.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("serverIdx").getAsString().equals(idx)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject result(String r) {
        return obj("result", r);
    }

    private static JsonObject no(String message) {
        return obj("result", "N", "message", message);
    }

    private static JsonObject err(JsonObject o, String code) {
        o.addProperty("ErrCODE", code);
        return o;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String date(long ms) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(ms));
    }
}
