package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import sh.cfw.utility.classes.APICrypto;

/**
 * Stand-in for the outside web services the app names (updates.example, releases.example,
 * api.example, api.builder.example, dl.example): one HTTPS server on 127.0.0.1:443 that answers
 * from stubs/standin/web.json and from each request. stubs/hosts points the names here and the
 * build's trust store (stubs/make-tls.sh) holds its certificate.
 */
public class WebServer {
    private static WebServer running;
    // What the services know; a test may change it to play another state of the world.
    public final JSONObject data;
    private final APICrypto crypto = new APICrypto();
    private HttpsServer https;

    private WebServer(JSONObject data) {
        this.data = data;
    }

    public static synchronized WebServer start() throws Exception {
        if (running == null) {
            WebServer server = new WebServer(new JSONObject(new String(
                    Files.readAllBytes(Paths.get("stubs/standin/web.json")), StandardCharsets.UTF_8)));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", server::handle);
            https.start();
            server.https = https;
            running = server;
        }
        return running;
    }

    // Takes the services off the network; the next start brings them back with fresh data.
    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            JSONObject query = query(exchange.getRequestURI().getRawQuery());
            switch (host) {
                case "updates.example":
                    answer = path.equals("/get-latest.php") && query.optString("dl").equals("build")
                            ? text(data.getString("build")) : path.equals("/apk") ? text("<html>Latest APK</html>") : null;
                    break;
                case "releases.example":
                    answer = query.optString("do").equals("app_version") ? text(data.getString("app_version"))
                            : query.optString("do").equals("platforms") ? text(data.getJSONArray("platforms").toString()) : null;
                    break;
                case "api.example":
                    String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    String reply = api(path, new JSONObject(crypto.decrypt(request)));
                    answer = reply == null ? null : text(crypto.encrypt(reply));
                    break;
                case "api.builder.example":
                    String revision = data.getJSONObject("revisions").optString(path.substring(1), null);
                    answer = query.optString("get_rev").equals("on") && revision != null ? text(revision + "\n") : null;
                    break;
                case "dl.example":
                    answer = builtFirmware(query);
                    break;
                default:
                    answer = null;
            }
        } catch (Exception e) {
            answer = null;
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    private String api(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/v7/version/app":
                return new JSONObject().put("app_version", data.getString("app_version")).toString();
            case "/v7/version/firmware":
                return new JSONObject().put("version", data.getJSONObject("firmware_version").getString(request.getString("dev"))).toString();
            case "/v7/list-platforms":
                return data.getJSONArray("platforms").toString();
            case "/v7/releases/list":
                JSONArray names = new JSONArray();
                JSONArray releases = data.getJSONArray("releases");
                for (int i = 0; i < releases.length(); i++) {
                    JSONObject release = releases.getJSONObject(i);
                    if (release.getString("dev").equals(request.getString("dev")) && release.getString("board").equals(request.getString("board"))) {
                        names.put(release.getString("package"));
                    }
                }
                return new JSONObject().put("releases", names).toString();
            case "/v7/releases/changelog":
                return new JSONObject().put("changelog", release(request).getString("changelog")).toString();
            case "/v7/releases/fetch":
                byte[] firmware = release(request).getString("firmware").getBytes(StandardCharsets.UTF_8);
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(firmware)));
                byte[] zip = zip("info.json", ("{\"hasInstaller\":false,\"md5\":{\"firmware\":\"" + md5 + "\"}}").getBytes(StandardCharsets.UTF_8),
                        "FIRM.bin.enc", firmware);
                return new JSONObject().put("data", Base64.getEncoder().encodeToString(zip)).toString();
            default:
                return null;
        }
    }

    private JSONObject release(JSONObject request) throws Exception {
        JSONArray releases = data.getJSONArray("releases");
        for (int i = 0; i < releases.length(); i++) {
            JSONObject release = releases.getJSONObject(i);
            if (release.getString("dev").equals(request.getString("dev")) && release.getString("board").equals(request.getString("board"))
                    && release.getString("package").equals(request.getString("package"))) {
                return release;
            }
        }
        throw new IllegalArgumentException("no such release");
    }

    // A built CFW: params.txt lists the builder's choices from the query, one "-name=value" a line.
    private static byte[] builtFirmware(JSONObject query) throws IOException {
        StringBuilder params = new StringBuilder();
        for (java.util.Iterator<String> names = query.keys(); names.hasNext(); ) {
            String name = names.next();
            params.append(params.length() == 0 ? "-" : "\n-").append(name).append('=').append(query.optString(name));
        }
        return zip("params.txt", params.toString().getBytes(StandardCharsets.UTF_8));
    }

    // Entries are stored with their sizes up front, so a reader of the stream sees each size.
    private static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] content = (byte[]) entries[i + 1];
                ZipEntry entry = new ZipEntry((String) entries[i]);
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(content);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(content.length);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(content);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static JSONObject query(String raw) throws Exception {
        JSONObject query = new JSONObject();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
