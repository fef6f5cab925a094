/*
 * Stand-in for a VAST ad server, which can't be had here (an ad service). It serves VAST
 * documents whose media files, pictures, click-throughs and tracking URLs point back at it: one
 * linear video ad (vast.xml), the same with an icon (icon.xml) and a non-linear image banner
 * (nonlinear.xml); it keeps every tracking ping it receives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VastServer implements StandInServer.Service {
    public static final String VAST_URL = "http://vast.example/vast.xml";
    public static final String ICON_VAST_URL = "http://vast.example/icon.xml";
    public static final String NONLINEAR_VAST_URL = "http://vast.example/nonlinear.xml";
    private static final String BASE = "http://vast.example";

    /** The tracking pings received, as "event" or "event?query". */
    public final List<String> pings = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange, URI uri) throws IOException {
        String path = uri.getPath();
        if (path.equals("/vast.xml") || path.equals("/icon.xml")) {
            StandInServer.send(exchange, 200, "application/xml; charset=utf-8", vast(path.equals("/icon.xml")));
        } else if (path.equals("/nonlinear.xml")) {
            StandInServer.send(exchange, 200, "application/xml; charset=utf-8", nonLinear());
        } else if (path.startsWith("/media/") && path.endsWith(".png")) {
            StandInServer.send(exchange, 200, "image/png", StandInServer.placeholderImage(path, 320, 50));
        } else if (path.startsWith("/track/")) {
            pings.add(path.substring("/track/".length()) + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
            StandInServer.send(exchange, 204, "text/plain", new byte[0]);
        } else if (path.equals("/landing")) {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body>Annonsörens sida</body></html>");
        } else {
            StandInServer.send(exchange, 404, "text/plain", "Not found");
        }
    }

    private static String vast(boolean withIcon) {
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
                + (withIcon ? "<Icons><Icon program=\"AdChoices\" width=\"32\" height=\"32\" xPosition=\"right\" yPosition=\"top\" offset=\"00:00:01\" duration=\"00:00:05\">"
                        + "<StaticResource creativeType=\"image/png\"><![CDATA[" + BASE + "/media/icon.png]]></StaticResource>"
                        + "<IconClicks><IconClickThrough><![CDATA[" + BASE + "/landing]]></IconClickThrough></IconClicks>"
                        + "<IconViewTracking><![CDATA[" + BASE + "/track/icon-view]]></IconViewTracking></Icon></Icons>" : "")
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>\n";
    }

    private static String nonLinear() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\"><Ad id=\"golf-banner-1\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>Golfresor</AdTitle>"
                + "<Impression><![CDATA[" + BASE + "/track/banner-impression]]></Impression>"
                + "<Creatives><Creative><NonLinearAds><NonLinear width=\"320\" height=\"50\" minSuggestedDuration=\"00:00:10\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[" + BASE + "/media/banner.png]]></StaticResource>"
                + "<TrackingEvents><Tracking event=\"creativeView\"><![CDATA[" + BASE + "/track/banner-view]]></Tracking>"
                + "<Tracking event=\"close\"><![CDATA[" + BASE + "/track/banner-close]]></Tracking></TrackingEvents>"
                + "<NonLinearClickThrough><![CDATA[" + BASE + "/landing]]></NonLinearClickThrough>"
                + "<NonLinearClickTracking><![CDATA[" + BASE + "/track/banner-click]]></NonLinearClickTracking>"
                + "</NonLinear></NonLinearAds></Creative></Creatives></InLine></Ad></VAST>\n";
    }
}
