/*
 * Drives the library's ad view against a local ad server under Robolectric and checks the page it
 * builds, its cached image, its script and its error paths. execute builds an activity, attaches
 * the view, records every reported event name into events and starts loading; the tests then wait
 * on that list through waitFor. The shadow web view named in Config records the loaded page URL,
 * which the tests fetch over plain HTTP to read what the view filled in. The bridge test calls the
 * JavaScript bridge directly and collects the Messages it posts to a main-looper Handler.
 */
package se.valnovia.golf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.velrolia.android.sdk.AditionView;
import com.velrolia.android.sdk.ErrorReportTask;
import com.velrolia.android.sdk.JavaScriptBridge;
import com.velrolia.android.sdk.creativeProperties.ExpandProperties;
import com.velrolia.android.sdk.creativeProperties.OrientationProperties;
import com.velrolia.android.sdk.creativeProperties.ResizeProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingShadowWebView.class)
public class AdSdkTest extends AppTestSupport {

    /**
     * Filled on the main thread by the observers that the tests register. JUnit makes a new
     * instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The observer is added before execute so that no early event is missed. Each event's data is
     * a Bundle, and only its eventName is kept.
     */
    private AditionView execute(String adServerUrl) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AditionView view = new AditionView(activity, adServerUrl, true);
        activity.setContentView(view);
        view.addSDKObserver((observable, data) -> events.add(((Bundle) data).getString("eventName")));
        view.execute();
        return view;
    }

    /**
     * Reads the view's private webView field by reflection, because the tests need that view's
     * shadow to learn the loaded URL. Renaming the field breaks these tests.
     */
    private static WebView adWebView(AditionView view) throws Exception {
        java.lang.reflect.Field field = AditionView.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(view);
    }

    /**
     * Uses Proxy.NO_PROXY so the request goes straight to the local server instead of through the
     * JVM-wide proxy set up by the shared support class. It fails unless the status is 200, then
     * reads until no more bytes come.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void executeServesTheFilledAdFromTheLocalServer() throws Exception {
        AditionView view = execute(AdServer.AD_URL);
        waitFor("banner", () -> events.contains("banner_received"));
        WebView webView = adWebView(view);
        String url = ((PageLoadingShadowWebView) Shadow.extract(webView)).getPageUrl();
        // The cache is served on a port chosen at run time, which is why the pattern accepts any
        // digits there.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/cache/1_7_42_golf-banner"));
        waitFor("page loaded", () -> events.contains("dom_loaded"));

        String page = new String(get(url), "UTF-8");
        // The markers {#| and <!--| open template placeholders, and none of them may be left in
        // the page after filling.
        assertFalse("every placeholder filled", page.contains("{#|") || page.contains("<!--|"));
        assertTrue(page.contains("width: 320px; height: 50px"));
        assertTrue(page.contains("background: #0B3D2E"));
        assertTrue(page.contains("href=\"http://ads.example/click?banner=42\""));
        // The image URL is taken from the page itself and then fetched. This checks that the image
        // is actually served and starts with the PNG signature bytes 0x89 and 'P'.
        Matcher image = Pattern.compile("<img src=\"(http://127\\.0\\.0\\.1:\\d+/cache/[^\"]+\\.png)\"").matcher(page);
        assertTrue(page, image.find());
        byte[] png = get(image.group(1));
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        // The bridge script is served at /mraid.js on the page's host and port. Its URL is found
        // by replacing everything from /cache/ onwards in the page URL.
        assertTrue(new String(get(url.replaceFirst("/cache/.*", "/mraid.js")), "UTF-8").contains("window.mraid"));

        ((JavaScriptBridge) shadowOf(webView).getJavascriptInterface("androidBridge")).close();
        // The close call from the bridge reaches the view through the main looper. The looper must
        // therefore be idled before the visibility is checked.
        idle();
        assertEquals("close hides the inline ad", View.GONE, view.getVisibility());
    }

    @Test
    public void anAdWithOnlyItsCloseImageGetsAnEmptyAssetList() throws Exception {
        // This ad has only its close image, so the page must write its asset list as an empty
        // array rather than leave it out.
        AditionView view = execute(AdServer.CLOSE_ONLY_AD_URL);
        waitFor("banner", () -> events.contains("banner_received"));
        String page = new String(get(((PageLoadingShadowWebView) Shadow.extract(adWebView(view))).getPageUrl()), "UTF-8");
        assertTrue(page, page.contains("var assets = [];"));
    }

    @Test
    public void executeThatFailsReportsAnErrorAndLayoutGoesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With an empty ad server URL and the four-argument constructor, execute fails at once.
        // The request error is the only event and is reported synchronously, since nothing is
        // idled or awaited before the check.
        AditionView view = new AditionView(activity, "", "1", true);
        activity.setContentView(view);
        view.addSDKObserver((observable, data) -> events.add(((Bundle) data).getString("eventName")));
        view.execute();
        assertEquals(java.util.Collections.singletonList(AditionView.LOADING_STATE_REQUEST_ERROR), events);
        // The view must still take part in layout after the failure: made visible and run for one
        // second of looper time, it must get a positive width.
        view.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(view.getWidth() > 0);
    }

    @Test
    public void executeWithoutAnAdEndsInNoBanner() {
        // The no-ad URL must end in no_banner, and banner_received must never arrive.
        execute(AdServer.NO_AD_URL);
        waitFor("no banner", () -> events.contains("no_banner"));
        assertFalse(events.contains("banner_received"));
    }

    @Test
    public void errorReportEndsInANetworkErrorNotAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The assertion message states that nothing answers where the report is sent. The task
        // must then finish within 30 seconds with an empty result rather than throw from get.
        ErrorReportTask report = new ErrorReportTask(activity, new AditionView(activity, AdServer.AD_URL, true));
        report.reportException(new IllegalStateException("test"));
        assertTrue("nothing answers on 127.0.0.1:443", report.get(30, TimeUnit.SECONDS).isEmpty());
    }

    @Test
    public void bridgeCallsBecomeMessagesWithTheCreativesProperties() throws Exception {
        // Each message is copied with Message.obtain because the looper recycles the original once
        // handleMessage returns.
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        // The bridge gets a null first argument and only the handler, so each call only posts a
        // message. The three calls must arrive in call order at indexes 0, 1 and 2.
        JavaScriptBridge bridge = new JavaScriptBridge(null, handler);
        bridge.expand("http://ads.example/expanded", "{\"width\": 300, \"height\": 250, \"useCustomClose\": true}",
                "{\"allowOrientationChange\": false, \"forceOrientation\": \"landscape\"}");
        // The JSON numbers and flags come back typed in ResizeProperties. For example, offsetX
        // stays at -10 and allowOffscreen at false.
        bridge.resize("{\"width\": 320, \"height\": 100, \"offsetX\": -10, \"offsetY\": 5, \"customClosePosition\": \"bottom-left\", \"allowOffscreen\": false}");
        bridge.open("http://ads.example/click?banner=42");
        // The bridge posts to the main looper, so the list stays empty until the looper is idled.
        idle();

        assertEquals(AditionView.MESSAGE_EXPAND, messages.get(0).what);
        Bundle expand = messages.get(0).getData();
        assertEquals("http://ads.example/expanded", expand.getString("remoteUrl"));
        assertTrue(((ExpandProperties) expand.getParcelable("expandProperties")).isUseCustomClose());
        OrientationProperties orientation = expand.getParcelable("orientationProperties");
        assertFalse(orientation.isAllowOrientationChange());
        assertEquals("landscape", orientation.getForceOrientation());

        assertEquals(AditionView.MESSAGE_RESIZE, messages.get(1).what);
        ResizeProperties resize = messages.get(1).getData().getParcelable("resizeProperties");
        assertEquals(320, resize.getWidth());
        assertEquals(-10, resize.getOffsetX());
        assertEquals("bottom-left", resize.getCustomClosePosition());
        assertFalse(resize.isAllowOffscreen());

        assertEquals(AditionView.MESSAGE_OPEN, messages.get(2).what);
        assertEquals("http://ads.example/click?banner=42", messages.get(2).getData().getString("url"));
    }
}
