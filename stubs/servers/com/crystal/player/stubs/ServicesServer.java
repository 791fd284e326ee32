/*
 * Stand-in for the app's HTTPS services, which cannot be had here, told apart by the Host header:
 *  - reports.example: POST /v1/reports stores the diagnostics report and echoes its reportId;
 *  - updates.example: GET /latest.json describes the release in data/updates.json and
 *    GET /packages/<file> serves its package from data/;
 *  - config-host.example: GET /vpn/<id>.enc answers an enrolment from data/vpn.json with its
 *    server list encrypted as the app reads it (PBKDF2-HMAC-SHA256 key from the enrolment secret,
 *    100 000 rounds, AES-256-GCM; salt, IV, then ciphertext), made fresh on every request;
 *  - api.ipify.org (?format=json) and icanhazip.com: the address the request came from.
 */
package com.crystal.player.stubs;

import static com.crystal.player.stubs.Http.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ServicesServer {
    private static final Pattern COMPACT = Pattern.compile("cp2_([a-f0-9]{32})_([a-f0-9]{64})");
    private final Path data;
    private final Path reports;
    private final HttpsServer server;

    public ServicesServer(Path data, Path reports, SSLContext tls, int port) throws IOException {
        this.data = data;
        this.reports = reports;
        Files.createDirectories(reports);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "services-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The stored report with this id, or null. */
    public JSONObject report(String id) throws Exception {
        Path file = reports.resolve(id + ".json");
        return Files.exists(file) ? new JSONObject(Files.readString(file)) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            String remote = exchange.getRemoteAddress().getAddress().getHostAddress();
            if (host.equals("reports.example") && path.equals("/v1/reports") && exchange.getRequestMethod().equals("POST")) {
                JSONObject report = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String id = report.getString("reportId");
                Files.writeString(reports.resolve(id.replaceAll("[^A-Za-z0-9_-]", "_") + ".json"), report.toString());
                send(exchange, 200, "application/json", new JSONObject().put("reportId", id).put("stored", true).toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("updates.example") && path.equals("/latest.json")) {
                JSONObject release = new JSONObject(Files.readString(data.resolve("updates.json")));
                JSONObject answer = new JSONObject()
                    .put("versionCode", release.getInt("versionCode"))
                    .put("versionName", release.getString("versionName"))
                    .put("apkUrl", "https://updates.example/packages/" + release.getString("package"));
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("updates.example") && path.startsWith("/packages/")) {
                Path file = data.resolve(path.substring("/packages/".length()).replace("/", ""));
                if (Files.exists(file)) send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
                else send(exchange, 404, "text/plain", new byte[0]);
            } else if (host.equals("config-host.example") && path.startsWith("/vpn/") && path.endsWith(".enc")) {
                enrolment(exchange, path.substring(5, path.length() - 4));
            } else if (host.equals("api.ipify.org")) {
                send(exchange, 200, "application/json", new JSONObject().put("ip", remote).toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("icanhazip.com")) {
                send(exchange, 200, "text/plain", (remote + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception error) {
            send(exchange, 500, "text/plain", error.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void enrolment(HttpExchange exchange, String id) throws Exception {
        JSONArray enrolments = new JSONObject(Files.readString(data.resolve("vpn.json"))).getJSONArray("enrolments");
        for (int i = 0; i < enrolments.length(); i++) {
            JSONObject enrolment = enrolments.getJSONObject(i);
            String code = enrolment.getString("code").trim();
            Matcher compact = COMPACT.matcher(code);
            String codeId = compact.matches() ? compact.group(1) : sha256Hex(code);
            String secret = compact.matches() ? compact.group(2) : code;
            if (codeId.equals(id)) {
                send(exchange, 200, "application/octet-stream", encrypt(enrolment.getJSONArray("servers").toString(), secret));
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private static byte[] encrypt(String plain, String secret) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(new PBEKeySpec(secret.toCharArray(), salt, 100_000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + 12 + sealed.length];
        System.arraycopy(salt, 0, out, 0, 16);
        System.arraycopy(iv, 0, out, 16, 12);
        System.arraycopy(sealed, 0, out, 28, sealed.length);
        return out;
    }

    private static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
