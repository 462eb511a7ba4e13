// Stand-in for the weather services that WeatherFetchTask calls, which these machines cannot reach
// (OpenWeatherMap's current weather; Yahoo's place finder and forecast, now retired): one small HTTP
// server on 127.0.0.1 that answers the paths and query parameters the code sends, from the places in
// places.csv beside this file. The nearest place to the coordinates gives the condition and the
// temperature, in °C, or in °F for OpenWeatherMap's units=imperial and for a Yahoo forecast without u="c".
// Runs point the preferences weather_url_openweathermap and weather_url_yahoo at url().
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherServer {

    private static final Pattern COORDINATES = Pattern.compile("text=\"(-?[0-9.]+),(-?[0-9.]+)\"");
    private static final Pattern WOEID = Pattern.compile("woeid=\"([0-9]+)\"");

    private final List<String[]> places = new ArrayList<>();
    private final HttpServer server;

    public WeatherServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/weatherservice/places.csv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                places.add(line.split(","));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/2.5/weather", this::openWeatherMap);
        server.createContext("/v1/public/yql", this::yahoo);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void openWeatherMap(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        // Without lat or lon, or with no places loaded, this throws and the connection closes with
        // no reply, whereas OpenWeatherMap answers with an error status.
        String[] place = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
        // Any units value but imperial gives °C, where OpenWeatherMap gives kelvin when units is
        // absent.
        double temperature = temperature(place, "imperial".equals(query.get("units")));
        answer(exchange, String.format(Locale.US, "{\"weather\":[{\"id\":%s,\"description\":\"%s\"}],\"main\":{\"temp\":%.1f},\"name\":\"%s\"}",
                place[3], place[5], temperature, place[0]));
    }

    private void yahoo(HttpExchange exchange) throws IOException {
        String q = query(exchange).get("q");
        Matcher coordinates = COORDINATES.matcher(q);
        Matcher woeid = WOEID.matcher(q);
        if (coordinates.find()) {
            String[] place = nearest(Double.parseDouble(coordinates.group(1)), Double.parseDouble(coordinates.group(2)));
            // The woeid sent back is the place's index in places, not a Yahoo WOEID, and the
            // forecast branch below reads it back as that index.
            answer(exchange, "{\"query\":{\"results\":{\"Result\":{\"woeid\":\"" + places.indexOf(place) + "\"}}}}");
        } else if (woeid.find() && Integer.parseInt(woeid.group(1)) < places.size()) {
            String[] place = places.get(Integer.parseInt(woeid.group(1)));
            double temperature = temperature(place, !q.contains("u=\"c\""));
            answer(exchange, String.format(Locale.US, "{\"query\":{\"results\":{\"channel\":{\"item\":{\"condition\":"
                    + "{\"code\":\"%s\",\"temp\":\"%.0f\",\"text\":\"%s\"}}}}}}", place[4], temperature, place[5]));
        } else {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private String[] nearest(double latitude, double longitude) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double distance = Math.pow(Double.parseDouble(place[1]) - latitude, 2) + Math.pow(Double.parseDouble(place[2]) - longitude, 2);
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return nearest;
    }

    private static double temperature(String[] place, boolean fahrenheit) {
        double celsius = Double.parseDouble(place[6]);
        return fahrenheit ? celsius * 9 / 5 + 32 : celsius;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
