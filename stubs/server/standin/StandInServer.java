/*
 * Stand-in for the servers the app talks to, which can't be had here: the launcher update server
 * (upgrade.mobile.example: the update query and the launcher file), the feedback server
 * (feedback.mobile.example/feedbacks) and the stats server (stats.example/api). It listens on
 * 127.0.0.1:80; the host-name setting in stubs/hosts points those names at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StandInServer {
    /** One stats post as received: token, did, time and channel (from the header), events. */
    public static class Event {
        public String token, deviceId, time, channel, events;
    }

    public final BlockingQueue<String> feedbacks = new LinkedBlockingQueue<>();
    public final BlockingQueue<Event> events = new LinkedBlockingQueue<>();
    /** The Range header of each launcher download, "" for none. */
    public final BlockingQueue<String> ranges = new LinkedBlockingQueue<>();
    /** When set, the update query gets an empty answer. */
    public volatile boolean emptyUpgrade;
    public final byte[] launcher;
    public final String checksum;
    private final HttpServer server;

    private StandInServer(byte[] launcher) throws IOException {
        this.launcher = launcher;
        checksum = md5(launcher);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/launcher/upgrade", this::upgrade);
        server.createContext("/launcher.apk", this::download);
        server.createContext("/feedbacks", this::feedback);
        server.createContext("/api", this::stats);
        server.start();
    }

    private static StandInServer running = null;

    /** The server of this test run, started on first use: its launcher is a few plain bytes. */
    public static synchronized StandInServer get() {
        if (running == null) {
            try {
                running = new StandInServer("launcher build 2".getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("Port 80 of 127.0.0.1 is not free.", e);
            }
        }
        return running;
    }

    private void upgrade(HttpExchange exchange) throws IOException {
        String json = emptyUpgrade ? "" : "{\"url\":\"http://upgrade.mobile.example/launcher.apk\","
                + "\"checksum\":\"" + checksum + "\",\"versionCode\":2,\"versionName\":\"2.0\","
                + "\"app\":{\"packageName\":\"com.qihoo360.launcher\",\"name\":\"Launcher\"}}";
        answer(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the launcher, from "bytes=N-" on when a Range is asked for, if the If-Match holds. */
    private void download(HttpExchange exchange) throws IOException {
        String etag = "\"" + checksum + "\"";
        String range = exchange.getRequestHeaders().getFirst("Range");
        String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
        ranges.add(range == null ? "" : range);
        exchange.getResponseHeaders().add("ETag", etag);
        if (ifMatch != null && !ifMatch.equals(etag)) {
            answer(exchange, 412, new byte[0]);
        } else if (range == null) {
            answer(exchange, 200, launcher);
        } else {
            int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            if (from >= launcher.length) {
                answer(exchange, 416, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (launcher.length - 1) + "/" + launcher.length);
            answer(exchange, 206, Arrays.copyOfRange(launcher, from, launcher.length));
        }
    }

    private void feedback(HttpExchange exchange) throws IOException {
        String feedback = form(exchange, "UTF-8").get("feedback");
        if (feedback != null) {
            feedbacks.add(feedback);
        }
        answer(exchange, feedback == null ? 400 : 200, new byte[0]);
    }

    /** Reads the data field: 4-byte big-endian header length, the header, the events. */
    private void stats(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange, "ISO-8859-1");
        String token = form.get("token");
        String data = form.get("data");
        if (token == null || token.trim().isEmpty() || data == null) {
            answer(exchange, 400, new byte[0]);
            return;
        }
        ByteBuffer bytes = ByteBuffer.wrap(data.getBytes(StandardCharsets.ISO_8859_1));
        byte[] header = new byte[bytes.getInt()];
        bytes.get(header);
        byte[] rest = new byte[bytes.remaining()];
        bytes.get(rest);

        Event event = new Event();
        event.token = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
        event.deviceId = form.get("did");
        String time = new String(header, StandardCharsets.UTF_8).replaceAll(".*\"c\":\"([^\"]*)\".*", "$1");
        time = new String(Base64.getDecoder().decode(time.replace("\\/", "/")), StandardCharsets.UTF_8);
        event.time = time.replaceAll(".*\"d\":\"([^\"]*)\".*", "$1");
        event.channel = time.replaceAll(".*\"g\":\"([^\"]*)\".*", "$1");
        event.events = new String(rest, StandardCharsets.UTF_8);
        events.add(event);
        answer(exchange, 200, new byte[0]);
    }

    private static Map<String, String> form(HttpExchange exchange, String charset) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, count);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("ISO-8859-1").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), charset),
                        URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
