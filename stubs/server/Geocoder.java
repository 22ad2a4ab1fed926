// Stand-in for the geocoder the number lookup calls (the GEOCODER_URL setting): served by the
// AppServer on 127.0.0.1, it answers GET /geocoder?address=<city>&output=json... with the city's centre,
// {"status":"OK","result":{"location":{"lng":..,"lat":..}}}, from a small table of the cities in
// the app's number-segment table (assets/number_segments.csv). An unknown or empty address gets
// HTTP 404 with {"status":"NOT_FOUND","msg":...}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Geocoder implements HttpHandler {
    /** city name -> {latitude, longitude} */
    private static final Map<String, double[]> CITIES = new HashMap<>();

    static {
        CITIES.put("北京", new double[]{39.904211, 116.407395});
        CITIES.put("上海", new double[]{31.230416, 121.473701});
        CITIES.put("广州", new double[]{23.129110, 113.264385});
        CITIES.put("深圳", new double[]{22.543099, 114.057868});
        CITIES.put("杭州", new double[]{30.274084, 120.155070});
        CITIES.put("成都", new double[]{30.572815, 104.066801});
        CITIES.put("武汉", new double[]{30.592850, 114.305539});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String address = query(exchange.getRequestURI().getRawQuery(), "address");
        double[] point = address == null ? null : CITIES.get(address.trim());
        String body;
        int status;
        if (point != null) {
            status = 200;
            body = String.format(Locale.US, "{\"status\":\"OK\",\"result\":{\"location\":{\"lng\":%.6f,\"lat\":%.6f}}}",
                    point[1], point[0]);
        } else {
            status = 404;
            body = "{\"status\":\"NOT_FOUND\",\"msg\":\"address not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The decoded value of one parameter of a raw query string, or null. */
    private static String query(String rawQuery, String name) throws IOException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
