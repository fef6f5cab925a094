/*
 * Stand-in for the golf server (Constants.API_ENDPOINT's host), which can't be had here. It does
 * the server's work on the data file golf-server.json: customers, the one device registered per
 * customer, the courses of each region, and the pictures and booking page it links to.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GolfServer implements StandInServer.Service {
    private final Gson gson = new Gson();
    private final JsonObject data;
    /** customer number -> device id registered for it */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** When set, course lists answer with a server error. */
    public volatile boolean failCourses;
    /** The regions whose course lists were asked for, in order. */
    public final List<String> courseRegions = new CopyOnWriteArrayList<>();

    GolfServer() throws IOException {
        try (InputStreamReader in = new InputStreamReader(GolfServer.class.getResourceAsStream("/golf-server.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, JsonObject.class);
        }
        for (Map.Entry<String, JsonElement> device : data.getAsJsonObject("devices").entrySet()) {
            devices.put(device.getKey(), device.getValue().getAsString());
        }
    }

    @Override
    public void handle(HttpExchange exchange, URI uri) throws IOException {
        String path = uri.getPath();
        Map<String, String> query = StandInServer.query(uri.getRawQuery());
        if (path.equals("/json/app/customer")) {
            JsonObject customer = findCustomer(query.get("key1"), query.get("key2"), query.get("operator"));
            json(exchange, reply(customer != null ? "success" : "failure", customer));
        } else if (path.equals("/json/app/login_devices")) {
            String customer = query.get("customer_no");
            String device = query.get("device_id");
            String registered = devices.putIfAbsent(customer, device);
            boolean ok = registered == null || registered.equals(device);
            json(exchange, reply(ok ? "success" : "failure", device(ok ? device : registered, customer)));
        } else if (path.equals("/json/app/login_devices/update") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = StandInServer.query(new String(readAll(exchange), StandardCharsets.UTF_8));
            devices.put(form.get("customer_no"), form.get("device_id"));
            json(exchange, reply("success", device(form.get("device_id"), form.get("customer_no"))));
        } else if (path.equals("/json/app/golf_courses")) {
            courseRegions.add(String.valueOf(query.get("region")));
            if (failCourses) {
                StandInServer.send(exchange, 500, "text/plain", "Server error");
                return;
            }
            JsonArray courses = data.getAsJsonObject("regions").getAsJsonArray(query.get("region"));
            JsonObject reply = new JsonObject();
            reply.add("courses", courses != null ? courses : new JsonArray());
            json(exchange, reply);
        } else if (path.equals("/golf/booking")) {
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html lang=\"sv\"><head><meta charset=\"utf-8\"><title>Boka starttid</title></head><body><h1>Boka starttid</h1><ul>");
            for (Map.Entry<String, JsonElement> region : data.getAsJsonObject("regions").entrySet()) {
                for (JsonElement course : region.getValue().getAsJsonArray()) {
                    page.append("<li>").append(course.getAsJsonObject().get("name").getAsString()).append(" (").append(region.getKey()).append(")</li>");
                }
            }
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
        } else if (path.startsWith("/media/") && path.endsWith(".png")) {
            StandInServer.send(exchange, 200, "image/png", StandInServer.placeholderImage(path, 64, 36));
        } else {
            StandInServer.send(exchange, 404, "text/plain", "Not found");
        }
    }

    private JsonObject findCustomer(String key1, String key2, String operator) {
        for (JsonElement element : data.getAsJsonArray("customers")) {
            JsonObject customer = element.getAsJsonObject();
            if (customer.get("key1").getAsString().equals(key1) && customer.get("key2").getAsString().equals(key2)
                    && customer.get("operator").getAsString().equals(operator)) {
                return customer;
            }
        }
        return null;
    }

    private static JsonObject device(String deviceId, String customerNo) {
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", deviceId);
        device.addProperty("customerNo", customerNo);
        return device;
    }

    private static JsonObject reply(String status, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", status);
        reply.add("data", data);
        return reply;
    }

    private void json(HttpExchange exchange, JsonObject body) throws IOException {
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body));
    }

    static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
