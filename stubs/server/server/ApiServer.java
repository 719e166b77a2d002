/*
 * Loads the JSON file once into a map of tables, then serves HTTP on a loopback socket: start runs
 * an accept loop on a daemon cached pool and hands each accepted connection to serve on that pool,
 * which answers one request with Connection: close. handle routes by collapsed path and api picks
 * a handler by the query parameter; add_views and add_voting change the loaded rows in place, and
 * an ApiError becomes its status with an {"error": ...} body. Shared state is read and written
 * synchronized on the server instance, and port and origin need start to have run.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for the app's server: answers GET /apiv2.php (also //apiv2.php) and the contact form
 * POST /contactus/view/form (also //contactus/...) on 127.0.0.1 from the data in a JSON file.
 * State (views, votes, contact messages) lives in memory and starts from the file.
 *
 * It speaks plain HTTP/1.1 over a ServerSocket rather than com.sun.net.httpserver: that server
 * reads "//apiv2.php" as an authority with an empty path and answers 404 before any handler runs.
 */
public class ApiServer {

    private final Map<String, Object> data;
    private final List<Map<String, String>> contactMessages = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private ServerSocket socket;
    private ExecutorService workers;

    public ApiServer(Path dataFile) throws IOException {
        data = asMap(new Json(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).read());
    }

    /** Starts on a free loopback port. */
    public ApiServer start() throws IOException {
        return start(0);
    }

    public synchronized ApiServer start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket listening = socket;
        workers.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    try {
                        workers.execute(() -> serve(client));
                    } catch (RejectedExecutionException e) {
                        client.close();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return this;
    }

    public synchronized void stop() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        if (workers != null) workers.shutdownNow();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** For example "http://127.0.0.1:41234". */
    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    /** Every message received by the contact form, in order; each has name, email and message. */
    public synchronized List<Map<String, String>> contactMessages() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> m : contactMessages) copy.add(new LinkedHashMap<>(m));
        return copy;
    }

    /** Every request received, as "METHOD target", in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Current views of an item, by the add_views type (content, article, video, episode, report);
     * -1 if there is no such item.
     */
    public synchronized int views(String type, int id) {
        String table = VIEW_TABLES.get(type);
        Map<String, Object> item = table == null ? null : byId(table, id);
        return item == null ? -1 : (int) num(item.get("views"));
    }

    /** Current votes of every option of a poll, by option id; empty if there is no such poll. */
    public synchronized Map<Long, Long> votes(long pollId) {
        Map<Long, Long> result = new LinkedHashMap<>();
        Map<String, Object> poll = byId("polls", pollId);
        if (poll != null) {
            for (Map<String, Object> c : list(poll.get("choices"))) result.put(num(c.get("id")), num(c.get("value")));
        }
        return result;
    }

    /** Arguments: [port (0 or none = free)] [data file (default stubs/server/data.json)]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        ApiServer server = new ApiServer(file).start(port);
        System.out.println(server.origin());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            String target = space < 0 ? "" : line.substring(space + 1);
            int version = target.lastIndexOf(" HTTP/");
            if (version >= 0) target = target.substring(0, version);
            byte[] body = readBody(in, headers);

            Object[] reply;
            try {
                reply = handle(method, target, body);
            } catch (ApiError e) {
                reply = new Object[]{e.status, error(e.getMessage())};
            } catch (RuntimeException e) {
                reply = new Object[]{500, error("internal error: " + e)};
            }
            int status = (Integer) reply[0];
            byte[] out = Json.write(reply[1]).getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            String head = "HTTP/1.1 " + status + " " + reason(status) + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + out.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            os.write(head.getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent a broken request
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Internal Server Error";
        }
    }

    /** A line of bytes up to LF, without CR LF, read as UTF-8 (the JVM client sends raw UTF-8). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') buf.write(b);
        if (b == -1 && buf.size() == 0) return null;
        String line = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (String size = readLine(in); size != null; size = readLine(in)) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) break;
                buf.write(readBytes(in, n));
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            buf.write(readBytes(in, Integer.parseInt(headers.get("content-length"))));
        }
        return buf.toByteArray();
    }

    private static byte[] readBytes(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) break;
            off += r;
        }
        return b;
    }

    private Object[] handle(String method, String target, byte[] body) {
        synchronized (this) {
            requests.add(method + " " + target);
        }
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        String query = q < 0 ? "" : target.substring(q + 1);
        if (path.equals("/apiv2.php")) {
            if (!method.equals("GET")) throw new ApiError(405, "method not allowed");
            return new Object[]{200, api(params(query, false))};
        }
        if (path.equals("/contactus/view/form")) {
            if (!method.equals("POST")) throw new ApiError(405, "method not allowed");
            return new Object[]{200, contact(params(new String(body, StandardCharsets.UTF_8), true))};
        }
        throw new ApiError(404, "not found: " + path);
    }

    /** key=value pairs joined by '&'; a repeated key keeps the last value. */
    private static Map<String, String> params(String text, boolean form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key, form), decode(value, form));
        }
        return params;
    }

    /** Percent-decodes valid %XX escapes as UTF-8 and keeps anything else as it is. */
    private static String decode(String s, boolean form) {
        if (form) s = s.replace('+', ' ');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            if (s.charAt(i) == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private synchronized Map<String, Object> contact(Map<String, String> form) {
        Map<String, String> message = new LinkedHashMap<>();
        for (String key : new String[]{"name", "email", "message"}) {
            String value = form.get(key);
            if (value == null || value.trim().isEmpty()) throw new ApiError(400, "missing parameter: " + key);
            message.put(key, value);
        }
        contactMessages.add(message);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "success");
        return reply;
    }

    // ---- API ----

    private static final Map<String, String> VIEW_TABLES = new HashMap<>();

    static {
        VIEW_TABLES.put("content", "posts");
        VIEW_TABLES.put("article", "articles");
        VIEW_TABLES.put("video", "videos");
        VIEW_TABLES.put("episode", "episodes");
        VIEW_TABLES.put("report", "reports");
        VIEW_TABLES.put("reports", "reports");
    }

    private synchronized Object api(Map<String, String> p) {
        String query = p.get("query");
        if (query == null) throw new ApiError(400, "missing parameter: query");
        switch (query) {
            case "get_cats": return getCats();
            case "get_posts": return getPosts(p);
            case "get_tags_posts": return getTagsPosts(p);
            case "get_articles": return getArticles(p);
            case "get_articles_reporters": return getArticlesReporters();
            case "get_breaking": return pageOf(sorted("breaking", p), p, 10, "news", this::breakingJson);
            case "get_videos": return getVideos(p);
            case "get_reports": return getReports(p);
            case "get_reports_reporters": return getReportsReporters();
            case "get_programs": return pageOf(table("programs"), p, 100, "programs", this::programJson);
            case "get_episodes": return getEpisodes(p);
            case "get_polls": return getPolls(p);
            case "add_views": return addViews(p);
            case "add_voting": return addVoting(p);
            default: throw new ApiError(400, "unknown query: " + query);
        }
    }

    private Object getCats() {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("posts_cats", cats("posts_cats"));
        o.put("video_cats", cats("video_cats"));
        o.put("settings", data.get("settings"));
        return o;
    }

    private List<Object> cats(String name) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : table(name)) out.add(pick(c, "id", "title", "parent"));
        return out;
    }

    private Object getPosts(Map<String, String> p) {
        if (p.containsKey("id")) {
            Map<String, Object> post = byId("posts", intParam(p, "id", null));
            if (post == null) return error("post not found");
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("post", postJson(post, "imgs"));
            return o;
        }
        List<Map<String, Object>> items = sorted("posts", p);
        if (p.containsKey("cat_id")) {
            long cat = intParam(p, "cat_id", null);
            items.removeIf(post -> !ids(post.get("cats")).contains(cat));
        }
        return pageOf(items, p, 10, "posts", post -> postJson(post, "attachments"));
    }

    private Object getTagsPosts(Map<String, String> p) {
        long id = intParam(p, "id", 0);
        int count = positive(p, "count", 5);
        Set<String> tags = tags(search(p, "tags"));
        List<Map<String, Object>> related = new ArrayList<>();
        Map<Map<String, Object>, Integer> shared = new IdentityHashMap<>();
        for (Map<String, Object> post : sorted("posts", Collections.emptyMap())) {
            if (num(post.get("id")) == id) continue;
            Set<String> common = tags(str(post.get("tags")));
            common.retainAll(tags);
            if (common.isEmpty()) continue;
            shared.put(post, common.size());
            related.add(post);
        }
        related.sort(Comparator.comparing((Map<String, Object> post) -> -shared.get(post)));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> post : related.subList(0, Math.min(count, related.size()))) {
            Map<String, Object> o = pick(post, "id", "title", "tags", "date");
            optional(o, post, "image");
            out.add(o);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("posts", out);
        return o;
    }

    private Object getArticles(Map<String, String> p) {
        if (p.containsKey("id")) {
            Map<String, Object> article = byId("articles", intParam(p, "id", null));
            return article == null ? error("article not found") : articleJson(article);
        }
        List<Map<String, Object>> items = sorted("articles", p);
        if (p.containsKey("reporter_id")) {
            long reporter = intParam(p, "reporter_id", null);
            items.removeIf(a -> num(a.get("reporter_id")) != reporter);
        }
        return pageOf(items, p, 16, "articles", this::articleJson);
    }

    private Object getArticlesReporters() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : table("reporters")) {
            out.add(pick(r, "id", "title", "date", "cv", "image", "facebook", "email", "langid"));
        }
        return out;
    }

    private Object getVideos(Map<String, String> p) {
        List<Map<String, Object>> items = sorted("videos", p);
        long cat = intParam(p, "v_cat", 0);
        if (cat != 0) items.removeIf(v -> !ids(v.get("cats")).contains(cat));
        return pageOf(items, p, 16, "videos", this::videoJson);
    }

    private Object getReports(Map<String, String> p) {
        List<Map<String, Object>> items = sorted("reports", p);
        if (p.containsKey("reporter_id")) {
            long reporter = intParam(p, "reporter_id", null);
            items.removeIf(r -> num(r.get("reporter_id")) != reporter);
        }
        return pageOf(items, p, 16, "videos", this::reportJson);
    }

    private Object getReportsReporters() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : table("reports_reporters")) out.add(pick(r, "id", "title", "image"));
        return out;
    }

    private Object getEpisodes(Map<String, String> p) {
        long program = intParam(p, "program_id", null);
        List<Map<String, Object>> items = sorted("episodes", p);
        items.removeIf(e -> num(e.get("program_id")) != program);
        return pageOf(items, p, 20, "episodes", this::episodeJson);
    }

    private Object getPolls(Map<String, String> p) {
        if (p.containsKey("id")) {
            Map<String, Object> poll = byId("polls", intParam(p, "id", null));
            return poll == null ? error("poll not found") : pollJson(poll);
        }
        return pageOf(sorted("polls", p), p, 20, "polls", this::pollJson);
    }

    private Object addViews(Map<String, String> p) {
        long id = intParam(p, "id", null);
        String type = p.get("type");
        String table = VIEW_TABLES.get(type);
        if (table == null) throw new ApiError(400, "bad parameter: type");
        Map<String, Object> item = byId(table, id);
        if (item == null) return error(type + " " + id + " not found");
        long views = num(item.get("views")) + 1;
        item.put("views", views);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("views", views);
        return o;
    }

    private Object addVoting(Map<String, String> p) {
        long choiceId = intParam(p, "id", null);
        Map<String, Object> poll = byId("polls", intParam(p, "poll_id", null));
        if (poll == null) return error("poll not found");
        if (num(poll.get("end_date")) < System.currentTimeMillis() / 1000) return error("poll ended");
        Map<String, Object> choice = null;
        for (Map<String, Object> c : list(poll.get("choices"))) if (num(c.get("id")) == choiceId) choice = c;
        if (choice == null) return error("choice not found");
        choice.put("value", num(choice.get("value")) + 1);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(poll.get("choices"))) out.add(pick(c, "id", "value"));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("choices", out);
        return o;
    }

    // ---- JSON shapes ----

    private Map<String, Object> postJson(Map<String, Object> post, String attachmentsKey) {
        Map<String, Object> o = pick(post, "id", "title", "content", "user");
        optional(o, post, "videoImg", "image", "video");
        o.putAll(pick(post, "langId", "tags", "views", "date"));
        List<Object> cats = new ArrayList<>();
        for (long id : ids(post.get("cats"))) cats.add(Collections.singletonMap("id", id));
        o.put("cats", cats);
        if (!list(post.get("attachments")).isEmpty()) o.put(attachmentsKey, post.get("attachments"));
        return o;
    }

    private Map<String, Object> articleJson(Map<String, Object> article) {
        Map<String, Object> o = pick(article, "id", "title", "content", "user");
        optional(o, article, "image");
        o.putAll(pick(article, "langId", "views", "date"));
        Map<String, Object> reporter = byId("reporters", num(article.get("reporter_id")));
        o.put("reporter", reporter == null ? null : pick(reporter, "id", "title", "image"));
        return o;
    }

    private Map<String, Object> breakingJson(Map<String, Object> news) {
        return pick(news, "id", "title", "country", "date");
    }

    private Map<String, Object> videoJson(Map<String, Object> video) {
        Map<String, Object> o = pick(video, "id", "title", "description", "date");
        o.put("youtube_link", video.get("youtube_link") == null ? "" : video.get("youtube_link"));
        optional(o, video, "image", "video");
        o.putAll(pick(video, "views", "user", "tags", "lang_id"));
        List<Object> cats = new ArrayList<>();
        for (long id : ids(video.get("cats"))) cats.add(Collections.singletonMap("id", id));
        o.put("cats", cats);
        return o;
    }

    private Map<String, Object> reportJson(Map<String, Object> report) {
        Map<String, Object> o = pick(report, "id", "title", "description", "date");
        o.put("youtube_link", report.get("youtube_link") == null ? "" : report.get("youtube_link"));
        optional(o, report, "image", "video");
        o.putAll(pick(report, "views", "user", "tags", "lang_id"));
        Map<String, Object> reporter = byId("reports_reporters", num(report.get("reporter_id")));
        if (reporter != null) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", reporter.get("id"));
            r.put("name", reporter.get("title"));
            r.put("image", reporter.get("image"));
            o.put("reporter", r);
        }
        return o;
    }

    private Map<String, Object> programJson(Map<String, Object> program) {
        return pick(program, "id", "title", "date", "broadcaster", "image", "time", "dayProgram", "notes", "relid");
    }

    private Map<String, Object> episodeJson(Map<String, Object> episode) {
        Map<String, Object> o = pick(episode, "id", "title", "description", "date");
        optional(o, episode, "youtube", "image", "video");
        o.putAll(pick(episode, "views", "user", "tags", "lang_id"));
        return o;
    }

    private Map<String, Object> pollJson(Map<String, Object> poll) {
        Map<String, Object> o = pick(poll, "id", "title", "date", "end_date");
        List<Object> choices = new ArrayList<>();
        for (Map<String, Object> c : list(poll.get("choices"))) choices.add(pick(c, "id", "title", "value"));
        o.put("choices", choices);
        return o;
    }

    // ---- helpers ----

    private interface View {
        Map<String, Object> json(Map<String, Object> item);
    }

    /** {"pages": n, key: [the page's items]}; pages is at least 1, a page past the end is empty. */
    private Map<String, Object> pageOf(List<Map<String, Object>> items, Map<String, String> p, int defaultCount, String key, View view) {
        int page = positive(p, "page", 1);
        int count = positive(p, "count", defaultCount);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("pages", Math.max(1, (items.size() + count - 1) / count));
        List<Object> out = new ArrayList<>();
        long from = (long) (page - 1) * count;
        for (long i = from; i < Math.min(items.size(), from + count); i++) out.add(view.json(items.get((int) i)));
        o.put(key, out);
        return o;
    }

    /** The table's rows that match the "search" parameter (if any), newest first. */
    private List<Map<String, Object>> sorted(String name, Map<String, String> p) {
        List<Map<String, Object>> items = new ArrayList<>(table(name));
        String search = search(p, "search");
        items.removeIf(item -> !matches(item, search, "title", "content", "description"));
        items.sort(Comparator.comparing((Map<String, Object> item) -> -num(item.get("date")))
                .thenComparing(item -> -num(item.get("id"))));
        return items;
    }

    private static boolean matches(Map<String, Object> item, String search, String... fields) {
        if (search == null) return true;
        String needle = search.trim().toLowerCase(Locale.ROOT);
        for (String field : fields) {
            String text = str(item.get(field)).replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
            if (text.contains(needle)) return true;
        }
        return false;
    }

    /** A search text, or null when the parameter is missing, blank or the literal "null". */
    private static String search(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.trim().isEmpty() || value.equals("null") ? null : value;
    }

    private static Set<String> tags(String text) {
        Set<String> tags = new LinkedHashSet<>();
        if (text == null) return tags;
        for (String tag : text.split("[,،]")) if (!tag.trim().isEmpty()) tags.add(tag.trim());
        return tags;
    }

    private static long intParam(Map<String, String> p, String key, Integer fallback) {
        String value = p.get(key);
        if (value == null) {
            if (fallback == null) throw new ApiError(400, "missing parameter: " + key);
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad parameter: " + key);
        }
    }

    private static int positive(Map<String, String> p, String key, int fallback) {
        long value = intParam(p, key, fallback);
        if (value < 1 || value > 1000) throw new ApiError(400, "bad parameter: " + key);
        return (int) value;
    }

    private List<Map<String, Object>> table(String name) {
        return list(data.get(name));
    }

    private Map<String, Object> byId(String name, long id) {
        for (Map<String, Object> item : table(name)) if (num(item.get("id")) == id) return item;
        return null;
    }

    private static Map<String, Object> pick(Map<String, Object> item, String... keys) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String key : keys) o.put(key, item.get(key));
        return o;
    }

    /** Copies the keys that have a value; the app reads these with has(), so null must be left out. */
    private static void optional(Map<String, Object> o, Map<String, Object> item, String... keys) {
        for (String key : keys) {
            Object value = item.get(key);
            if (value != null && !str(value).isEmpty()) o.put(key, value);
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("error", message);
        return o;
    }

    private static List<Long> ids(Object value) {
        List<Long> ids = new ArrayList<>();
        for (Object id : (value instanceof List ? (List<?>) value : Collections.emptyList())) ids.add(num(id));
        return ids;
    }

    private static long num(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A small JSON reader (objects keep their key order, integers are Long) and writer (ASCII only). */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object read() {
            Object value = value();
            space();
            if (i != s.length()) throw fail();
            return value;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw fail();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> o = new LinkedHashMap<>();
                i++;
                space();
                if (peek('}')) return o;
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    o.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return o;
            }
            if (c == '[') {
                List<Object> a = new ArrayList<>();
                i++;
                space();
                if (peek(']')) return a;
                do {
                    a.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return a;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            try {
                return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) {
                throw fail();
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
            expect('"');
            return b.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw fail();
        }

        private IllegalArgumentException fail() {
            return new IllegalArgumentException("bad JSON at offset " + i);
        }

        /** Non-ASCII characters are written as \\uXXXX, so the reply reads the same in any charset. */
        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(value, b);
            return b.toString();
        }

        private static void write(Object value, StringBuilder b) {
            if (value instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (value instanceof List) {
                b.append('[');
                String sep = "";
                for (Object item : (List<?>) value) {
                    b.append(sep);
                    write(item, b);
                    sep = ",";
                }
                b.append(']');
            } else if (value instanceof String) {
                b.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(value);
            }
        }
    }
}
