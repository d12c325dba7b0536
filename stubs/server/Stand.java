/*
 * Stand-in for the app's two outside web services (they cannot be reached from here). It is not
 * part of the app: one small HTTP server, run as
 *     java stubs/server/Stand.java PORT [dataDir]        (dataDir defaults to stubs/server/data)
 * and reached by starting the app (or its tests) with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT,
 * so the code's fixed URLs arrive here in absolute form.
 *
 * (a) Password mail, ResetActivity / Utils.RequestTask:
 *     GET http://www.vault-service.example/reset/index.php?email=..&password=..
 *     Instead of mailing, it appends "to=<email>\tpassword=<password>" to dataDir/mail.log and answers
 *     a plain text line, which RequestTask shows as a toast. Without an e-mail it answers 400.
 * (b) Lock wallpapers, LoadWallpapers / DownloadFile:
 *     GET or POST http://dev.appservice.example/app/assets/android/stylishname/service.php, parameter
 *     category (query or form body). Answers {"success":1,"<category>":[{"thumburl":..,"imageurl":..},..]}
 *     listing the images in dataDir/wallpapers/<category>/ ({"success":0} when there are none), and serves
 *     those images at the URLs it lists (.../images/<category>/<name> and .../thumbs/<category>/<name>).
 * It prints "Stand listening on PORT" once it accepts requests.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Stand {

    static final String WALLPAPER_BASE = "/app/assets/android/stylishname/";
    static final String WALLPAPER_HOST = "http://dev.appservice.example";

    static File dataDir;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Stand::handle);
        server.start();
        System.out.println("Stand listening on " + port);
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> params = parse(uri.getRawQuery());
            if ("POST".equals(ex.getRequestMethod()))
                params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            System.out.println(ex.getRequestMethod() + " " + uri + " " + params);

            if (path.equals("/reset/index.php")) {
                reset(ex, params);
            } else if (path.equals(WALLPAPER_BASE + "service.php")) {
                wallpaperList(ex, params.getOrDefault("category", ""));
            } else if (path.startsWith(WALLPAPER_BASE + "images/") || path.startsWith(WALLPAPER_BASE + "thumbs/")) {
                String[] parts = path.substring(WALLPAPER_BASE.length()).split("/");
                serveImage(ex, parts.length == 3 ? parts[1] : "", parts.length == 3 ? parts[2] : "");
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Error".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void reset(HttpExchange ex, Map<String, String> params) throws IOException {
        String email = params.getOrDefault("email", "");
        String password = params.getOrDefault("password", "");
        if (email.isEmpty()) {
            send(ex, 400, "text/plain", "No e-mail given".getBytes(StandardCharsets.UTF_8));
            return;
        }
        dataDir.mkdirs();
        synchronized (Stand.class) {
            try (Writer w = new FileWriter(new File(dataDir, "mail.log"), StandardCharsets.UTF_8, true)) {
                w.write("to=" + email + "\tpassword=" + password + "\n");
            }
        }
        send(ex, 200, "text/plain", ("Your password has been sent to " + email).getBytes(StandardCharsets.UTF_8));
    }

    static void wallpaperList(HttpExchange ex, String category) throws IOException {
        File[] files = images(category);
        StringBuilder json = new StringBuilder();
        if (files.length == 0) {
            json.append("{\"success\":0}");
        } else {
            json.append("{\"success\":1,\"").append(esc(category)).append("\":[");
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                String tail = enc(category) + "/" + enc(name);
                if (i > 0)
                    json.append(',');
                json.append("{\"thumburl\":\"").append(esc(WALLPAPER_HOST + WALLPAPER_BASE + "thumbs/" + tail))
                        .append("\",\"imageurl\":\"").append(esc(WALLPAPER_HOST + WALLPAPER_BASE + "images/" + tail))
                        .append("\"}");
            }
            json.append("]}");
        }
        send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void serveImage(HttpExchange ex, String category, String name) throws IOException {
        for (File f : images(category)) {
            if (f.getName().equals(name)) {
                String type = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                send(ex, 200, type, Files.readAllBytes(f.toPath()));
                return;
            }
        }
        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The category's images, sorted by name; an unknown or odd category has none. */
    static File[] images(String category) {
        if (category.isEmpty() || category.contains("/") || category.contains(".."))
            return new File[0];
        File[] files = new File(new File(dataDir, "wallpapers"), category).listFiles(
                f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)"));
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty())
            return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
