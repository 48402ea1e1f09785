/*
 * Stand-in for the ball's two servers, which cannot be had here: the content API
 * (api.php?node_name=...&json=1&project_id=51, see ITCTacosApi) and the dance card
 * server (POI_Logger/ and tanzkarte/tanzkarte.main.php, see TCBallApi).
 * A small working HTTP server on 127.0.0.1 (a free port) that serves the content from
 * the data files beside it, keeps the POI logger's posts in a log file and makes the
 * dance card as a PDF with PDFBox.
 *
 * Data files: data/<node>.json is the answer to api.php?node_name=<node>; data/pages/*
 * is served at /pages/*. In both, "{{BASE}}" becomes baseUrl() and "{{DAY+N}}" (N may be
 * negative) the date today+N days as yyyy-MM-dd, or in another pattern: "{{DAY+N|dd.MM.yyyy}}".
 */
package tcbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class BackendServer {

    private static final Pattern DAY = Pattern.compile("\\{\\{DAY([+-]\\d+)(?:\\|([^}]+))?\\}\\}");
    private static final Pattern NODE = Pattern.compile("[A-Za-z0-9_]+");
    private static final Pattern FILE = Pattern.compile("[A-Za-z0-9_-]+\\.[a-z]+");
    private static final SecureRandom RANDOM = new SecureRandom();
    /** PDFBox warns at length that no Helvetica file is installed; the PDF only names the font, so keep it quiet. */
    private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");

    static {
        PDFBOX_LOG.setLevel(Level.SEVERE);
    }

    private final Path dataDir;
    private final Path workDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    private BackendServer(Path dataDir, Path workDir) throws IOException {
        this.dataDir = dataDir;
        this.workDir = workDir;
        Files.createDirectories(workDir.resolve("dancecards"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tcbackend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1; workDir (created) keeps the POI log and the PDFs. */
    public static BackendServer start(Path dataDir, Path workDir) throws IOException {
        BackendServer s = new BackendServer(dataDir, workDir);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** While set, api.php with this node_name, or any path starting with "/" + nodeOrPath, answers 500. */
    public void fail(String nodeOrPath, boolean failing) {
        if (failing) this.failing.add(nodeOrPath); else this.failing.remove(nodeOrPath);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/backend/data");
        Path work = Paths.get(args.length > 1 ? args[1] : "target/backend");
        BackendServer s = start(data.toAbsolutePath(), work.toAbsolutePath());
        System.out.println(s.baseUrl());
        System.out.println("data " + data.toAbsolutePath() + ", work " + work.toAbsolutePath() + "; Ctrl-C stops it");
    }

    // ---- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            for (String f : failing) {
                if (path.startsWith("/" + f) || (path.equals("/api.php") && f.equals(query.get("node_name")))) {
                    send(ex, 500, "text/plain", "failing on purpose: " + f);
                    return;
                }
            }
            if (path.equals("/api.php")) {
                if (!method.equals("GET")) send(ex, 405, "text/plain", "GET only");
                else node(ex, query.get("node_name"));
            } else if (path.equals("/POI_Logger/") || path.equals("/POI_Logger")) {
                if (!method.equals("POST")) send(ex, 405, "text/plain", "POST only");
                else poiLogger(ex);
            } else if (path.equals("/tanzkarte/tanzkarte.main.php")) {
                if (!method.equals("POST")) send(ex, 405, "text/plain", "POST only");
                else danceCard(ex);
            } else if (path.startsWith("/pages/") && method.equals("GET")) {
                file(ex, dataDir.resolve("pages"), path.substring(7), true);
            } else if (path.startsWith("/dancecards/") && method.equals("GET")) {
                file(ex, workDir.resolve("dancecards"), path.substring(12), false);
            } else {
                send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", "error: " + e);
        } finally {
            ex.close();
        }
    }

    // ---- content API

    private void node(HttpExchange ex, String node) throws IOException {
        Path file = node == null || !NODE.matcher(node).matches() ? null : dataDir.resolve(node + ".json");
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"unknown node " + node + "\"}");
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", fill(Files.readString(file)));
    }

    private void file(HttpExchange ex, Path dir, String name, boolean fill) throws IOException {
        Path file = dir.resolve(name);
        if (!FILE.matcher(name).matches() || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found: " + name);
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = Map.of("html", "text/html; charset=utf-8", "ics", "text/calendar; charset=utf-8",
                "pdf", "application/pdf", "json", "application/json; charset=utf-8").getOrDefault(ext, "application/octet-stream");
        if (fill) send(ex, 200, type, fill(Files.readString(file)));
        else send(ex, 200, type, Files.readAllBytes(file));
    }

    /** Replaces {{BASE}} and {{DAY+N}} / {{DAY+N|pattern}} (dates relative to today). */
    String fill(String text) {
        text = text.replace("{{BASE}}", baseUrl());
        Matcher m = DAY.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            LocalDate day = LocalDate.now().plusDays(Integer.parseInt(m.group(1)));
            String pattern = m.group(2) == null ? "yyyy-MM-dd" : m.group(2);
            m.appendReplacement(sb, Matcher.quoteReplacement(day.format(DateTimeFormatter.ofPattern(pattern))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- POI logger

    private void poiLogger(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(body(ex));
        StringBuilder lines = new StringBuilder();
        String now = LocalDateTime.now().withNano(0).toString();
        for (String name : new String[] {"poi_searches", "beacon_connects"}) {
            String value = fields.get(name);
            if (value == null) continue;
            try {
                JsonElement json = new JsonParser().parse(value);
                if (!json.isJsonObject() && !json.isJsonArray()) throw new IllegalArgumentException();
                lines.append(now).append(' ').append(name).append(' ').append(json.toString()).append('\n');
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain", name + " is not JSON");
                return;
            }
        }
        if (lines.length() == 0) {
            send(ex, 400, "text/plain", "expected poi_searches or beacon_connects");
            return;
        }
        synchronized (this) {
            Files.writeString(workDir.resolve("poi_logger.log"), lines, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        send(ex, 200, "application/json; charset=utf-8", "{\"success\":true}");
    }

    // ---- dance card

    private void danceCard(HttpExchange ex) throws IOException {
        String ball = form(body(ex)).get("ball");
        String sender;
        List<String[]> rows = new ArrayList<>();
        try {
            JsonObject o = new JsonParser().parse(ball == null ? "" : ball).getAsJsonObject();
            sender = str(o, "senderName");
            JsonArray list = o.getAsJsonArray("dancePartnerList");
            for (JsonElement e : list) {
                JsonObject p = e.getAsJsonObject();
                rows.add(new String[] {when(str(p, "date")), str(p, "dance"), str(p, "style"), str(p, "name")});
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "malformed ball: " + e.getMessage());
            return;
        }
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 16; i++) id.append(Integer.toHexString(RANDOM.nextInt(16)));
        String name = "tanzkarte-" + id + ".pdf";
        writePdf(workDir.resolve("dancecards").resolve(name), sender, rows);
        JsonObject answer = new JsonObject();
        answer.addProperty("dancecard", baseUrl() + "dancecards/" + name);
        send(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The app sends LocalDateTime.toString(), e.g. 2025-05-17T20:45; shown as 17.05.2025 20:45. */
    private static String when(String date) {
        try {
            return LocalDateTime.parse(date).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
        } catch (RuntimeException e) {
            return date.replace('T', ' ');
        }
    }

    private static void writePdf(Path file, String sender, List<String[]> rows) throws IOException {
        PDFont bold = PDType1Font.HELVETICA_BOLD, plain = PDType1Font.HELVETICA;
        try (PDDocument doc = new PDDocument()) {
            float margin = 50, width = PDRectangle.A4.getWidth() - 2 * margin;
            List<Object[]> lines = new ArrayList<>(); // {font, size, text}
            lines.add(new Object[] {bold, 20f, "Tanzkarte"});
            lines.add(new Object[] {plain, 12f, "von " + (sender.isEmpty() ? "(ohne Namen)" : sender)});
            lines.add(new Object[] {plain, 12f, ""});
            if (rows.isEmpty()) lines.add(new Object[] {plain, 11f, "Keine Tänze eingetragen."});
            for (String[] r : rows) {
                String partner = r[3].isEmpty() ? "-" : r[3];
                lines.add(new Object[] {plain, 11f, r[0] + "   " + r[1] + (r[2].isEmpty() ? "" : " (" + r[2] + ")") + ":  " + partner});
            }
            PDPageContentStream out = null;
            float y = 0;
            for (Object[] l : lines) {
                PDFont font = (PDFont) l[0];
                float size = (Float) l[1];
                if (out == null || y < margin) {
                    if (out != null) out.close();
                    PDPage page = new PDPage(PDRectangle.A4);
                    doc.addPage(page);
                    out = new PDPageContentStream(doc, page);
                    y = PDRectangle.A4.getHeight() - margin;
                }
                y -= size * 1.6f;
                String text = fit(winAnsi(font, (String) l[2]), font, size, width);
                out.beginText();
                out.setFont(font, size);
                out.newLineAtOffset(margin, y);
                out.showText(text);
                out.endText();
            }
            out.close();
            doc.save(file.toFile());
        }
    }

    /** Keeps what the font's WinAnsi encoding can show; otherwise the letter without accents, else '?'. */
    private static String winAnsi(PDFont font, String s) {
        StringBuilder sb = new StringBuilder();
        s.codePoints().forEach(cp -> {
            String c = new String(Character.toChars(cp));
            if (Character.isWhitespace(cp)) c = " ";
            if (!encodable(font, c)) {
                String base = Normalizer.normalize(c, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
                c = !base.isEmpty() && encodable(font, base) ? base : "?";
            }
            sb.append(c);
        });
        return sb.toString();
    }

    private static boolean encodable(PDFont font, String s) {
        try {
            font.encode(s);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String fit(String s, PDFont font, float size, float width) throws IOException {
        if (font.getStringWidth(s) / 1000 * size <= width) return s;
        while (s.length() > 1 && font.getStringWidth(s + "...") / 1000 * size > width) s = s.substring(0, s.length() - 1);
        return s + "...";
    }

    // ---- HTTP helpers

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Decodes application/x-www-form-urlencoded text (a query string or a form body). */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
