// Stand-in for the game's platform server (not rebuilt): a small HTTPS server on this machine that
// speaks the SDK's envelope (HWUtil.buildParams / buildResponse, AesUtilForHaiwan) and answers the
// requests the SDK's jobs make, keeping what they send in memory for the run.
// Request body: data=<Base64 AES/CBC of the JSON params>&message=<Base64 RSA of the AES secret>.
// Reply: {"ret":0,"message":<Base64 AES of the JSON the caller reads>}, or a plain {"ret":N,"error":...}.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

public class PlatformServer {

    /** Answers one request: the decrypted parameters in, the JSON the caller reads out. */
    public interface Api {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    /** Answers a request whose body is not an envelope (a web page): raw parameters in, HTML out. */
    public interface Page {
        String answer(Map<String, String> params) throws Exception;
    }

    public static final String DIR = System.getProperty("stubs.server.dir", "stubs/server");
    private static final String IV = "itmustbe16bytes!";

    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    /** Every request path, in order, for a run to read. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final Settings settings;
    private final PrivateKey privateKey;
    private HttpsServer server;

    public PlatformServer() throws Exception {
        settings = new Settings(Path.of(DIR, "settings.properties"));
        String pem = Files.readString(Path.of(DIR, "rsa_private.pem"))
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        ConfigApi.register(this);
        AccountApi.register(this);
    }

    public void api(String path, Api api) {
        apis.put(path, api);
    }

    public void page(String path, Page page) {
        pages.put(path, page);
    }

    /** Listens on localhost:443 with the certificate that the build made (target/stub-server.p12). */
    public PlatformServer start() throws Exception {
        String store = System.getProperty("stubs.server.keystore", "target/stub-server.p12");
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String reply;
        String type = "application/json";
        try {
            Map<String, String> form = form(body);
            if (ex.getRequestURI().getRawQuery() != null) form.putAll(form(ex.getRequestURI().getRawQuery()));
            Page page = pages.get(path);
            Api api = apis.get(path);
            if (page != null) {
                reply = page.answer(form);
                type = "text/html; charset=utf-8";
            } else if (api == null) {
                reply = error(404, "Unknown request " + path).toString();
            } else if (!form.containsKey("data") || !form.containsKey("message")) {
                reply = error(400, "Bad envelope").toString();
            } else {
                String key = new String(rsa(form.get("message")), StandardCharsets.UTF_8);
                JSONObject params = new JSONObject(aes(Cipher.DECRYPT_MODE, key, form.get("data")));
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                    String k = it.next();
                    map.put(k, params.optString(k));
                }
                JSONObject inner = api.answer(map);
                int ret = inner.optInt("ret", inner.optInt("state", 0));
                if (ret != 0) {
                    reply = inner.put("ret", ret).toString();
                } else {
                    reply = new JSONObject().put("ret", 0).put("message", aes(Cipher.ENCRYPT_MODE, key, inner.toString())).toString();
                }
            }
        } catch (Exception e) {
            reply = error(500, String.valueOf(e)).toString();
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A success the caller reads: ret 0 and an empty error, to which an Api adds its fields. */
    public static JSONObject ok() {
        return json("ret", 0, "error", "");
    }

    public static JSONObject error(int ret, String message) {
        return json("ret", ret, "error", message, "state", ret, "message", message);
    }

    /** A JSON object of the given names and values, in pairs. */
    public static JSONObject json(Object... pairs) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
            return o;
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Splits a body at '&' and each pair at its first '='; values stay raw, as the client sends them. */
    static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return map;
    }

    private byte[] rsa(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(Base64.getMimeDecoder().decode(base64));
    }

    private static String aes(int mode, String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Starts the server alone, until the process ends. */
    public static void main(String[] args) throws Exception {
        new PlatformServer().start();
        System.out.println("platform server on https://localhost:443");
    }
}
