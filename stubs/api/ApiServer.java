// Stand-in for the app's web API (hosts media-api.example, media-feed.example, statusapi.example,
// path /api/api.php), which cannot be reached here. Run it as `java stubs/api/ApiServer.java
// [folder] [port]` (defaults: stubs/api, 80). It pages and filters the statuses of statuses.tsv,
// counts view, share and download hits in memory, and serves from media/ the /upload/ files that
// the data's image and video URLs name. The host names reach it through the hosts file beside it.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ApiServer {
    static final int LIMIT = 10;
    static final String[] COLUMNS = {"id", "name", "tag", "category_id", "view", "downloads", "share", "status", "imgurl", "videourl", "datetime"};

    final List<Map<String, String>> statuses = new ArrayList<>();
    final Path media;

    ApiServer(Path folder) throws IOException {
        media = folder.resolve("media");
        for (String line : Files.readAllLines(folder.resolve("statuses.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t");
            Map<String, String> status = new HashMap<>();
            for (int i = 0; i < COLUMNS.length; i++) {
                status.put(COLUMNS[i], cells[i]);
            }
            statuses.add(status);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(Paths.get(args.length > 0 ? args[0] : "stubs/api"));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("API stand-in on 127.0.0.1:" + port + " with " + api.statuses.size() + " statuses");
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/api.php")) {
                send(exchange, 200, "application/json", api(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = media.resolve(path.replaceFirst("^/upload/", "")).normalize();
            if (path.startsWith("/upload/") && file.startsWith(media) && Files.isRegularFile(file)) {
                String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/jpeg";
                send(exchange, 200, type, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    synchronized String api(Map<String, String> params) {
        String req = params.getOrDefault("req", "");
        String id = params.getOrDefault("id", "");
        String tag = params.getOrDefault("tag", "").toLowerCase(Locale.ROOT);
        switch (req) {
            case "statuslist": {
                String category = params.get("category_id");
                List<Map<String, String>> list = select(s -> category == null || s.get("category_id").equals(category));
                list.sort(Comparator.comparing((Map<String, String> s) -> s.get("datetime")).reversed());
                return page(list, params);
            }
            case "popularstatus": {
                List<Map<String, String>> list = select(s -> true);
                list.sort(Comparator.comparingInt((Map<String, String> s) -> Integer.parseInt(s.get("view"))).reversed());
                return page(list, params);
            }
            case "searchstatus":
                return page(select(s -> s.get("tag").toLowerCase(Locale.ROOT).contains(tag)
                        || s.get("name").toLowerCase(Locale.ROOT).contains(tag)), params);
            case "relatedstatus":
                return page(select(s -> s.get("tag").toLowerCase(Locale.ROOT).equals(tag) && !s.get("id").equals(id)), params);
            case "viewstatus":
                return count(id, "view");
            case "sharestatus":
                return count(id, "share");
            case "downlodsstatus":
                return count(id, "downloads");
            default:
                return "{\"sucess\":\"0\"}";
        }
    }

    List<Map<String, String>> select(Predicate<Map<String, String>> filter) {
        return statuses.stream().filter(filter).collect(Collectors.toList());
    }

    String count(String id, String column) {
        for (Map<String, String> status : statuses) {
            if (status.get("id").equals(id)) {
                status.put(column, String.valueOf(Integer.parseInt(status.get(column)) + 1));
                return "{\"sucess\":\"1\"}";
            }
        }
        return "{\"sucess\":\"0\"}";
    }

    static String page(List<Map<String, String>> list, Map<String, String> params) {
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        StringBuilder json = new StringBuilder("{\"page\":\"" + page + "\",\"total_rec\":\"" + list.size()
                + "\",\"limit\":\"" + LIMIT + "\",\"data\":[");
        for (int i = (page - 1) * LIMIT; i < Math.min(list.size(), page * LIMIT); i++) {
            json.append(i > (page - 1) * LIMIT ? "," : "").append('{');
            for (int c = 0; c < COLUMNS.length; c++) {
                json.append(c > 0 ? "," : "").append('"').append(COLUMNS[c]).append("\":\"")
                        .append(list.get(i).get(COLUMNS[c]).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
