// Stand-in for the app's own server, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the app's NetworkChecker from its data file (re-read on every request) and keeps
// the feedback it gets in a store file.
// Run: java stubs/server/AppServer.java <port> <data file> <feedback store>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AppServer {

    public static void main(String[] args) throws IOException {
        String data = args[1], store = args[2];
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/version", exchange -> {
            Properties p = load(data);
            reply(exchange, "{\"versionCode\":" + num(p, "versionCode")
                    + ",\"shareText\":" + quote(p.getProperty("shareText", ""))
                    + ",\"downloadUrl\":" + quote(p.getProperty("downloadUrl", ""))
                    + ",\"minVersionCode\":" + num(p, "minVersionCode")
                    + ",\"latestVersionCode\":" + num(p, "latestVersionCode") + "}");
        });
        server.createContext("/config", exchange -> {
            Properties p = load(data);
            reply(exchange, "{\"version\":" + num(p, "configVersion")
                    + ",\"latestVersionCode\":" + num(p, "latestVersionCode") + "}");
        });
        server.createContext("/push", exchange -> {
            Properties p = load(data);
            String pkg = query(exchange.getRequestURI().getRawQuery(), "package");
            boolean opened = pkg != null && pkg.equals(p.getProperty("pushPackage"));
            reply(exchange, "{\"opened\":" + opened + "}");
        });
        server.createContext("/feedback", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String content = query(body, "content");
            boolean stored = false;
            if (content != null && !content.trim().isEmpty()) {
                synchronized (AppServer.class) {
                    try (FileWriter out = new FileWriter(store, StandardCharsets.UTF_8, true)) {
                        out.write(content.replace("\n", "\\n") + "\n");
                    }
                }
                stored = true;
            }
            reply(exchange, "{\"stored\":" + stored + "}");
        });
        server.start();
        System.out.println("AppServer listening on " + server.getAddress());
    }

    private static Properties load(String file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static int num(Properties p, String key) {
        return Integer.parseInt(p.getProperty(key, "0").trim());
    }

    /** The decoded value of a name in a query string or form body, or null. */
    private static String query(String text, String name) {
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
