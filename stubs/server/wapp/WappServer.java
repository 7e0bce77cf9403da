/*
 * Stand-in for the app's servers (app-server and api), which can't be had here: a small HTTP
 * server on the JDK alone that answers the form POSTs the app sends, computing every answer from
 * the stories in stories.json beside it and from what it has been sent since it started (kept in
 * memory only). Run from the project root: java stubs/server/wapp/WappServer.java [port]
 * (default 8080, bound to localhost only).
 */
package wapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class WappServer {
    public static final Path STORIES = Paths.get("stubs/server/wapp/stories.json");

    private final HttpServer server;
    private final List<Map<String, Object>> stories = new ArrayList<>();
    private final Map<Integer, Map<String, Integer>> ratings = new HashMap<>();
    private final Map<Integer, Integer> favorites = new HashMap<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<String> words = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public WappServer(int port, Path storiesFile) throws IOException {
        for (Object story : (List<Object>) new Json(new String(Files.readAllBytes(storiesFile), StandardCharsets.UTF_8)).value()) {
            stories.add((Map<String, Object>) story);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new WappServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, STORIES).start();
        System.out.println("WappServer on http://localhost:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), form);
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        }
        if (answer == null) {
            status = 404;
            answer = "not found";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> form) {
        switch (path) {
            case "/wapp/get_contents.php": {
                int after = Integer.parseInt(form.getOrDefault("number", "0"));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> story : stories) {
                    if (number(story) > after) {
                        list.add(story);
                    }
                }
                return Json.write(list);
            }
            case "/wapp/set_rating.php": {
                Map<String, Integer> scores = ratings.computeIfAbsent(Integer.parseInt(form.get("number")), k -> new LinkedHashMap<>());
                Integer old = scores.put(form.get("uuid"), Integer.parseInt(form.get("score")));
                return old != null ? "update" : "insert";
            }
            case "/wapp/get_ratings.php":
                return Json.write(new ArrayList<Object>(ratings.getOrDefault(Integer.parseInt(form.get("number")), new HashMap<>()).values()));
            case "/wapp/set_comment.php": {
                Map<String, Object> comment = new LinkedHashMap<>();
                comment.put("id", comments.size() + 1);
                comment.put("uuid", form.get("uuid"));
                comment.put("name", form.getOrDefault("name", ""));
                comment.put("msg", form.get("msg"));
                comment.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                comment.put("number", Integer.parseInt(form.get("number")));
                comments.add(comment);
                return "ok";
            }
            case "/wapp/get_comments.php": {
                int number = Integer.parseInt(form.get("number"));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> comment : comments) {
                    if (number(comment) == number) {
                        Map<String, Object> row = new LinkedHashMap<>(comment);
                        row.remove("number");
                        list.add(row);
                    }
                }
                return Json.write(list);
            }
            case "/wapp/set_favorite.php":
                favorites.merge(Integer.parseInt(form.get("number")), Integer.parseInt(form.get("favorite")), Integer::sum);
                return "ok";
            case "/api/get_ranking.php":
                return ranking(String.valueOf(form.get("type")));
            case "/search.php":
                if ("set".equals(form.get("type"))) {
                    words.remove(form.get("word"));
                    words.add(0, form.get("word"));
                    return "ok";
                } else if ("get".equals(form.get("type"))) {
                    List<Object> list = new ArrayList<>();
                    for (String word : words) {
                        list.add(Collections.singletonMap("word", word));
                    }
                    return Json.write(list);
                }
                throw new IllegalArgumentException("unknown type");
            default:
                return null;
        }
    }

    private String ranking(String type) {
        if (type.equals("recentComment")) {
            List<Object> list = new ArrayList<>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Map<String, Object> row = new LinkedHashMap<>(comments.get(i));
                row.putAll(story(number(row)));
                list.add(row);
            }
            return Json.write(list);
        }
        String key;
        Function<Integer, Number> figure;
        switch (type) {
            case "favorite":
                key = "favorite";
                figure = number -> favorites.getOrDefault(number, 0);
                break;
            case "ratingAve":
                key = "avg";
                figure = number -> ratings.containsKey(number)
                        ? ratings.get(number).values().stream().mapToInt(Integer::intValue).average().orElse(0) : 0;
                break;
            case "ratingCnt":
                key = "cnt";
                figure = number -> ratings.getOrDefault(number, new HashMap<>()).size();
                break;
            case "commentCnt":
                key = "cnt";
                figure = number -> (int) comments.stream().filter(c -> number(c) == number).count();
                break;
            default:
                throw new IllegalArgumentException("unknown type");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> story : stories) {
            Number value = figure.apply(number(story));
            if (value.doubleValue() > 0) {
                Map<String, Object> row = story(number(story));
                row.put(key, value);
                list.add(row);
            }
        }
        list.sort(Comparator.comparingDouble((Map<String, Object> row) -> ((Number) row.get(key)).doubleValue()).reversed());
        return Json.write(new ArrayList<Object>(list));
    }

    private Map<String, Object> story(int number) {
        for (Map<String, Object> story : stories) {
            if (number(story) == number) {
                Map<String, Object> row = new LinkedHashMap<>(story);
                row.remove("keywords");
                return row;
            }
        }
        throw new IllegalArgumentException("no story " + number);
    }

    private static int number(Map<String, Object> row) {
        return ((Number) row.get("number")).intValue();
    }

    /** The JSON that the stories file and the answers need: objects, arrays, strings, numbers. */
    static class Json {
        private final String text;
        private int pos = 0;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                while (skip() != '}') {
                    String key = (String) value();
                    skip();
                    pos++; // ':'
                    map.put(key, value());
                    if (skip() == ',') {
                        pos++;
                    }
                }
                pos++;
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                while (skip() != ']') {
                    list.add(value());
                    if (skip() == ',') {
                        pos++;
                    }
                }
                pos++;
                return list;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (pos++; text.charAt(pos) != '"'; pos++) {
                    char ch = text.charAt(pos);
                    if (ch == '\\') {
                        ch = text.charAt(++pos);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
                            pos += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 't') {
                            ch = '\t';
                        }
                    }
                    sb.append(ch);
                }
                pos++;
                return sb.toString();
            }
            int start = pos;
            while (pos < text.length() && "+-.0123456789eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            return number.contains(".") ? (Number) Double.parseDouble(number) : (Number) Long.parseLong(number);
        }

        private char skip() {
            while (Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            return text.charAt(pos);
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(entry.getKey())).append(':').append(write(entry.getValue()));
                }
                return sb.append('}').toString();
            } else if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(item));
                }
                return sb.append(']').toString();
            } else if (value instanceof Number) {
                return value.toString();
            }
            StringBuilder sb = new StringBuilder("\"");
            for (char ch : String.valueOf(value).toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    sb.append('\\').append(ch);
                } else if (ch < 0x20) {
                    sb.append(String.format("\\u%04x", (int) ch));
                } else {
                    sb.append(ch);
                }
            }
            return sb.append('"').toString();
        }
    }
}
