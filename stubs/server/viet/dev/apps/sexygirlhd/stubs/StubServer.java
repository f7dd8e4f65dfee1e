package viet.dev.apps.sexygirlhd.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in (README: stubs/) for the app's config and data server, which can't be had here: a small HTTP
 * server on this machine (127.0.0.1). It serves:
 * /config -- the remote config (data/config.json, with the values set by putConfig on top);
 * /&lt;path&gt; -- the file data/&lt;path&gt; (album and video JSON, files);
 * /files/...png|jpg|mp4 not on disk -- a generated placeholder (a solid-colour PNG; for .mp4 a
 * placeholder byte file that is not playable).
 * Run: java ... viet.dev.apps.sexygirlhd.stubs.StubServer [port] [dataDir] (port 8765 by default).
 */
public class StubServer {
    private final HttpServer server;
    private final File dataDir;
    private final Map<String, Object> configValues = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every answer waits this long (a slow network).
     */
    public volatile long delayMs;

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on port (0 = any free port) with the data folder stubs/server/data (or the
     * system property stub.data).
     */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, new File(System.getProperty("stub.data", "stubs/server/data")));
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Sets one config value over the one in data/config.json; null removes the override.
     */
    public void putConfig(String key, Object value) {
        if (value == null) {
            configValues.remove(key);
        } else {
            configValues.put(key, value);
        }
    }

    /**
     * The paths asked for so far, in order.
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            Thread.sleep(delayMs);
            if (path.equals("/config")) {
                JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "config.json").toPath()), StandardCharsets.UTF_8));
                for (Map.Entry<String, Object> e : configValues.entrySet()) {
                    config.put(e.getKey(), e.getValue());
                }
                send(exchange, 200, "application/json", config.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dataDir, path.substring(1)).getCanonicalFile();
            if (!path.contains("..") && file.isFile()) {
                send(exchange, 200, path.endsWith(".json") ? "application/json" : "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else if (path.startsWith("/files/") && (path.endsWith(".png") || path.endsWith(".jpg"))) {
                send(exchange, 200, "image/png", placeholderPng(path, 96, 160));
            } else if (path.startsWith("/files/") && path.endsWith(".mp4")) {
                send(exchange, 200, "video/mp4", ("placeholder video " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A solid-colour RGB PNG; the colour comes from the digits in the name, so a photo and its
     * thumbnail (photo_3.png, thumb_3.png) match.
     */
    static byte[] placeholderPng(String name, int width, int height) throws IOException {
        int n = 0;
        for (char c : name.toCharArray()) {
            if (Character.isDigit(c)) {
                n = n * 10 + (c - '0');
            }
        }
        int rgb = java.awt.Color.HSBtoRGB((n * 0.13f) % 1f, 0.6f, 0.9f);
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("stub.data", args[1]);
        }
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub server at " + stub.getBaseUrl() + " serving " + stub.dataDir.getAbsolutePath());
    }
}
