/*
 * Stand-in for a VAST ad server, which can't be had here (an ad service). It serves a VAST
 * document for one linear video ad whose media file, click-through and tracking URLs point back
 * at it, and keeps every tracking ping it receives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VastServer implements StandInServer.Service {
    public static final String VAST_URL = "http://vast.example/vast.xml";
    private static final String BASE = "http://vast.example";

    /** The tracking pings received, as "event" or "event?query". */
    public final List<String> pings = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange, URI uri) throws IOException {
        String path = uri.getPath();
        if (path.equals("/vast.xml")) {
            StandInServer.send(exchange, 200, "application/xml; charset=utf-8", vast());
        } else if (path.startsWith("/track/")) {
            pings.add(path.substring("/track/".length()) + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
            StandInServer.send(exchange, 204, "text/plain", new byte[0]);
        } else if (path.equals("/landing")) {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body>Annonsörens sida</body></html>");
        } else {
            StandInServer.send(exchange, 404, "text/plain", "Not found");
        }
    }

    private static String vast() {
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip"}) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(BASE).append("/track/").append(event).append("]]></Tracking>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\"><Ad id=\"golf-ad-1\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>Golfbollar</AdTitle>"
                + "<Impression><![CDATA[" + BASE + "/track/impression]]></Impression>"
                + "<Error><![CDATA[" + BASE + "/track/error?code=[ERRORCODE]]]></Error>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + BASE + "/landing]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + BASE + "/track/click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA[" + BASE + "/media/ad.mp4]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>\n";
    }
}
