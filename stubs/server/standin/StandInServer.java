/*
 * Stand-in for the outside servers the app talks to, which can't be had here: one HTTP server on
 * this machine that the JVM reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so the app's
 * own URLs stay as written. It routes each request by the host it names to the service's own
 * stand-in: GolfServer, WeatherServer, VastServer and AdServer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One outside service: answers the requests for its host. */
    public interface Service {
        void handle(HttpExchange exchange, URI uri) throws IOException;
    }

    public final GolfServer golf = new GolfServer();
    public final WeatherServer weather = new WeatherServer();
    public final VastServer vast = new VastServer();
    public final AdServer ads = new AdServer();

    private final Map<String, Service> services = new LinkedHashMap<>();
    private HttpServer server;

    public StandInServer() throws IOException {
        services.put("media-portal.example", golf);
        services.put("weather.example", weather);
        services.put("vast.example", vast);
        services.put("ads.example", ads);
        services.put("adsdk.ads.example", ads);
    }

    /** Starts on a free port of 127.0.0.1 and makes it the JVM's HTTP proxy. */
    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                URI uri = exchange.getRequestURI();
                String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
                Service service = services.get(host);
                if (service == null) {
                    send(exchange, 502, "text/plain", "No stand-in for " + host);
                } else {
                    service.handle(exchange, uri);
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's parameters, decoded. */
    static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                result.put(java.net.URLDecoder.decode(key, "UTF-8"), java.net.URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    /** A small plain image in a colour derived from the name. */
    static byte[] placeholderImage(String name, int width, int height) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x406080 + (name.hashCode() & 0x3F3F3F);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
