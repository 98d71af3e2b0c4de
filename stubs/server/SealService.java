// Stand-in for the seal service, which can't be had here: a small HTTP server on 127.0.0.1 that
// checks the seal SDK's signed requests against the app registered in its data file (re-read on
// every request) and answers with that app's logo or its verification page. The signatures are
// FNV-1a 64 over the inputs joined by '|', as the native library stand-in stubs/native/seallogo.c
// makes them.
// Run: java stubs/server/SealService.java <port> <data file>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Objects;
import java.util.Properties;

public class SealService {

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args[1]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        // Logo request: form k, t, rn, ut, c and header u. "true" when c signs the current logo,
        // "true:<hex of the logo>" when it does not, "false" when k or t fails its check.
        server.createContext("/logo", exchange -> {
            Properties p = load(data);
            String body = body(exchange), rn = query(body, "rn");
            String logo = HexFormat.of().withUpperCase().formatHex(
                    Files.readAllBytes(data.resolveSibling(p.getProperty("logo"))));
            String answer = "false";
            if (md5(p.getProperty("apikey")).equals(query(body, "k")) && signs(p, query(body, "t"),
                    exchange.getRequestHeaders().getFirst("u"), query(body, "ut"), rn)) {
                answer = sign(logo, rn).equals(query(body, "c")) ? "true" : "true:" + logo;
            }
            reply(exchange, "text/plain", answer);
        });
        // Verify request: the posted form id, p, ts, rs and s, where s signs them with the app's
        // key and public key.
        server.createContext("/verify", exchange -> {
            Properties p = load(data);
            String body = body(exchange), pkg = p.getProperty("package");
            boolean verified = pkg.equals(query(body, "p"))
                    && signs(p, query(body, "s"), query(body, "id"), query(body, "ts"), query(body, "rs"));
            reply(exchange, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>Seal verification</title></head><body><h1>"
                    + (verified ? "verified</h1><p>" + pkg + "</p>" : "not verified</h1>") + "</body></html>");
        });
        server.start();
        System.out.println("SealService listening on " + server.getAddress());
    }

    /**
     * Whether sig signs (first, the app's api key, package and public key, second, third). The app
     * reads its public key from the text its JCA provider gives: decimal (the JDK's) or hex
     * (Conscrypt's, BouncyCastle's); either counts.
     */
    private static boolean signs(Properties p, String sig, String first, String second, String third) {
        BigInteger modulus = new BigInteger(p.getProperty("modulus").trim());
        BigInteger exponent = new BigInteger(p.getProperty("exponent").trim());
        for (int radix : new int[] { 10, 16 }) {
            if (sign(first, p.getProperty("apikey"), p.getProperty("package"), modulus.toString(radix),
                    exponent.toString(radix), second, third).equals(sig)) {
                return true;
            }
        }
        return false;
    }

    /** FNV-1a 64 over the inputs joined by '|' (null counts as empty), as 16 hex digits. */
    private static String sign(String... inputs) {
        long hash = 0xcbf29ce484222325L;
        String[] parts = new String[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            parts[i] = Objects.toString(inputs[i], "");
        }
        for (byte b : String.join("|", parts).getBytes(StandardCharsets.UTF_8)) {
            hash = (hash ^ (b & 0xff)) * 0x100000001b3L;
        }
        return String.format("%016x", hash);
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Properties load(Path file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file.toFile())) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The decoded value of a name in a form body, or null. */
    private static String query(String text, String name) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
