/*
 * Stand-in for the ad SDK's ad server, which can't be had here (an ad service). It answers an ad
 * request, by the SDK's own request or a custom ad server URL alike, with one banner ad whose
 * files it serves; a request for the content unit "none" gets no ad, and "close-only" an ad whose
 * only file is its close image.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

public class AdServer implements StandInServer.Service {
    public static final String AD_URL = "http://ads.example/ad?cu=golf-banner&nw=1";
    public static final String NO_AD_URL = "http://ads.example/ad?cu=none&nw=1";
    public static final String CLOSE_ONLY_AD_URL = "http://ads.example/ad?cu=close-only&nw=1";

    @Override
    public void handle(HttpExchange exchange, URI uri) throws IOException {
        String path = uri.getPath();
        Map<String, String> query = StandInServer.query(uri.getRawQuery());
        if (path.equals("/ad")) {
            String contentUnit = query.getOrDefault("cu", "");
            String body = contentUnit.equals("none") ? "{\"empty\": true}" : ad(contentUnit, query.getOrDefault("nw", "1"));
            StandInServer.send(exchange, 200, "application/json; charset=utf-8", body);
        } else if (path.startsWith("/files/") && path.endsWith(".png")) {
            StandInServer.send(exchange, 200, "image/png", StandInServer.placeholderImage(path, 320, 50));
        } else if (path.equals("/click")) {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body>Annonsörens sida</body></html>");
        } else {
            StandInServer.send(exchange, 404, "text/plain", "Not found");
        }
    }

    private static String ad(String contentUnit, String network) {
        return "{\"empty\": false, \"error\": false, \"adType\": \"banner\", \"placementType\": \"inline\","
                + " \"width\": 320, \"height\": 50, \"networkId\": \"" + network + "\", \"campaignId\": \"7\", \"bannerId\": \"42\","
                + " \"contentunitId\": \"" + contentUnit + "\", \"clickUrl\": \"http://ads.example/click?banner=42\","
                + " \"options\": {\"backgroundColor\": \"#0B3D2E\", \"foregroundColor\": \"#FFFFFF\", \"cornerRadius\": 4, \"borderWidth\": 0},"
                + " \"files\": [{\"name\": \"" + (contentUnit.equals("close-only") ? "!Close!" : "image") + "\", \"url\": \"http://ads.example/files/banner-42.png\", \"options\": {\"clickUrl\": \"\"}}]}";
    }
}
