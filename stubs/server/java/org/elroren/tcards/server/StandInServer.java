// Stand-in for the app's backend (the PhoneAction.action server): a small HTTP server on 127.0.0.1
// with the one endpoint /PhoneAction.action (JSON, form and multipart bodies, the result/reason
// envelope) and GET /files/... for stored uploads, seed pictures and the watermark pack.
package org.elroren.tcards.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StandInServer {

    /** One request: its text parameters and its file parts. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        /** Every file part under its name, in order (a topic sends its pictures as several image parts). */
        final Map<String, List<Upload>> allFiles = new HashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int getInt(String k, int def) {
            try {
                return (int) Double.parseDouble(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Upload {
        String fileName;
        byte[] data;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Model model = new Model();
    private final Handlers handlers = new Handlers(model);
    private final Map<String, byte[]> seedPngs = new HashMap<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        model.base = "http://" + hostPort();
        model.loadSeed();
        synchronized (model) {
            model.waterMarkUrl = model.base + "/files/shuiyin/watermark-" + model.waterMarkVersion + ".zip";
            model.files.put("/files/shuiyin/watermark-" + model.waterMarkVersion + ".zip", waterMarkZip());
        }
        http.createContext("/PhoneAction.action", this::action);
        http.createContext("/files/", this::file);
        http.setExecutor(pool);
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String hostPort() {
        return "127.0.0.1:" + port();
    }

    public String url() {
        return "http://" + hostPort() + "/PhoneAction.action";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Model model() {
        return model;
    }

    public String lastSmsCode(String phone) {
        return model.smsCode(phone);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server: " + s.url());
    }

    // ---------------------------------------------------------------- the API endpoint

    private void action(HttpExchange ex) throws IOException {
        JsonObject out;
        try {
            Req req = parse(ex);
            out = handlers.handle(req);
        } catch (Exception e) {
            out = Handlers.failed("服务器错误：" + e.getClass().getSimpleName());
            e.printStackTrace();
        }
        send(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, req);
        byte[] body = readAll(ex.getRequestBody());
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
            body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            parseMultipart(body, type, req);
        } else if (lower.contains("json") || (body.length > 0 && body[0] == '{')) {
            JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) req.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
        return req;
    }

    private static void parseForm(String s, Req req) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            req.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String type, Req req) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    Upload u = new Upload();
                    u.fileName = fileName;
                    u.data = data;
                    req.files.put(name, u);
                    req.allFiles.computeIfAbsent(name, k -> new ArrayList<>()).add(u);
                } else {
                    req.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    // ---------------------------------------------------------------- files and pictures

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data;
        synchronized (model) {
            data = model.files.get(path);
        }
        if (data == null && path.matches("/files/seed/[0-9A-F]{6}\\.png")) {
            synchronized (seedPngs) {
                data = seedPngs.computeIfAbsent(path, p -> png(Integer.parseInt(p.substring(12, 18), 16), 120));
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, path.endsWith(".zip") ? "application/zip" : path.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    static byte[] png(int rgb, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The watermark pack: one folder per card holding n.png (the thumbnail) and n.html (the page
     * laid over the photo, transparent background), and tags.properties (UTF-8) at the root mapping
     * cardName + pictureName (e.g. 运动1.png) to the tag the picture adds to a new topic.
     */
    private byte[] waterMarkZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        java.util.Properties tags = new java.util.Properties();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            Map<String, Integer> counts = new HashMap<>();
            for (Model.WaterMarkItem w : model.waterMarks) {
                int n = counts.merge(w.cardName, 1, Integer::sum);
                int rgb = Integer.parseInt(w.color.substring(1), 16);
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head>"
                        + "<body style=\"margin:0;background:transparent\"><div style=\"position:absolute;left:12px;bottom:12px;"
                        + "padding:6px 12px;background:" + w.color + ";color:#FFFFFF;font-size:20px\">" + w.text + "</div></body></html>";
                zip.putNextEntry(new ZipEntry(w.cardName + "/" + n + ".png"));
                zip.write(png(rgb, 160));
                zip.putNextEntry(new ZipEntry(w.cardName + "/" + n + ".html"));
                zip.write(html.getBytes(StandardCharsets.UTF_8));
                tags.setProperty(w.cardName + n + ".png", w.tag);
            }
            zip.putNextEntry(new ZipEntry("tags.properties"));
            java.io.StringWriter text = new java.io.StringWriter();
            tags.store(text, null);
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
