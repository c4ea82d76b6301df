/*
 * Stand-in for the INGV FDSN event service, for runs and tests on machines that can't reach it.
 * It serves the one call IngvRepository makes, GET /fdsnws/event/1/query (format=geojson,
 * starttime, minmagnitude, orderby=time), from a plain data file read anew on every request:
 * one event a line, "time,lat,lon,depth,magnitude,place", time in UTC (2026-12-15T17:59:58);
 * blank lines and lines starting with # are skipped. JDK only.
 *
 * Run: java stubs/IngvStub.java PORT FILE   (port 0 takes a free one; the address is printed)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IngvStub {
    static final String PATH = "/fdsnws/event/1/query";

    record Quake(LocalDateTime time, String timeText, double lat, double lon, double depth, double mag, String place) {}

    public static void main(String[] args) throws IOException {
        Path file = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!exchange.getRequestURI().getPath().equals(PATH)) {
                    send(exchange, 404, "Not found");
                    return;
                }
                // Any matching query gets a 200 answer with a FeatureCollection, even an empty
                // one; the FDSN service by default answers 204 with no body when nothing matches.
                send(exchange, 200, geoJson(query(file, params(exchange.getRequestURI().getRawQuery()))));
            } catch (RuntimeException e) {
                send(exchange, 400, String.valueOf(e.getMessage()));
            }
        });
        server.start();
        System.out.println("IngvStub su http://127.0.0.1:" + server.getAddress().getPort());
    }

    static Map<String, String> params(String rawQuery) {
        Map<String, String> out = new HashMap<>();
        if (rawQuery == null) return out;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The file's events at or after starttime and at or above minmagnitude, newest first. */
    static List<Quake> query(Path file, Map<String, String> params) {
        // Only starttime and minmagnitude filter here; endtime, limit, area and the other FDSN
        // parameters are ignored, whereas the service applies them.
        LocalDateTime start = params.containsKey("starttime") ? LocalDateTime.parse(params.get("starttime")) : LocalDateTime.MIN;
        double minMag = Double.parseDouble(params.getOrDefault("minmagnitude", "-10"));
        List<Quake> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split(",", 6);
                Quake q = new Quake(LocalDateTime.parse(f[0].trim()), f[0].trim(), Double.parseDouble(f[1]),
                        Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]), f[5].trim());
                if (!q.time().isBefore(start) && q.mag() >= minMag) out.add(q);
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + file, e);
        }
        out.sort(Comparator.comparing(Quake::time).reversed());
        return out;
    }

    static String geoJson(List<Quake> quakes) {
        StringBuilder sb = new StringBuilder("{\"type\":\"FeatureCollection\",\"features\":[");
        for (int i = 0; i < quakes.size(); i++) {
            Quake q = quakes.get(i);
            if (i > 0) sb.append(',');
            // Each feature carries only mag, place and time; the service's features also carry
            // properties such as an event id and magnitude type.
            sb.append("{\"type\":\"Feature\",\"properties\":{\"mag\":").append(q.mag())
              .append(",\"place\":").append(quoted(q.place()))
              .append(",\"time\":").append(quoted(q.timeText()))
              .append("},\"geometry\":{\"type\":\"Point\",\"coordinates\":[")
              .append(q.lon()).append(',').append(q.lat()).append(',').append(q.depth()).append("]}}");
        }
        return sb.append("]}").toString();
    }

    static String quoted(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
