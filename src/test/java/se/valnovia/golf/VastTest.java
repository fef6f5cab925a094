package se.valnovia.golf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.minevel.media.APSMediaPlayer;
import com.minevel.media.events.APSMediaEvent;
import com.minevel.media.events.APSMediaEventState;
import com.minevel.media.events.APSMediaOverlay;
import com.minevel.media.events.APSMediaUnit;
import com.minevel.media.events.APSVastAdBreak;
import com.minevel.vast.APSVASTInLineNode;
import com.minevel.vast.APSVASTLinearNode;
import com.minevel.vast.APSVASTCreativeNode;
import com.minevel.vast.APSVASTRootNode;
import com.minevel.vast.APSVASTXMLNode;

import org.jdom2.input.SAXBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import standin.VastServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays ad breaks through APSMediaPlayer against the local VAST server and checks its views, video
 * states and tracking pings.
 */
@RunWith(RobolectricTestRunner.class)
public class VastTest extends AppTestSupport {

    private static final String CONTENT = "http://media-portal.example/media/301-film.mp4";

    /**
     * An array so the finish callback lambda can set it. Tests that play more than once reset it
     * before each play.
     */
    private final boolean[] finished = new boolean[1];

    /**
     * Depth-first and root included; returns the first match in child order, or null.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static VideoView video(ViewGroup container) {
        return first(container, VideoView.class);
    }

    private static String uri(ViewGroup container) {
        // Null while no video view is in the container.
        return video(container) != null ? shadowOf(video(container)).getVideoURIString() : null;
    }

    private static ArrayList<APSVastAdBreak> breaks(String config) {
        // Gson turns a JSON object into a LinkedTreeMap, the form parseAdBreaksDictionary reads.
        return APSVastAdBreak.parseAdBreaksDictionary(new Gson().fromJson(config, LinkedTreeMap.class), new APSVastAdBreak());
    }

    private static APSMediaUnit content() {
        APSMediaUnit content = new APSMediaUnit();
        content.url = CONTENT;
        return content;
    }

    private FrameLayout play(ArrayList<APSMediaEvent> playlist) {
        // A bare activity hosting a FrameLayout, into which the player adds its video and overlay
        // layers.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        APSMediaPlayer.getInstance().play(activity, container, playlist, () -> finished[0] = true);
        return container;
    }

    /** Plays the content with its own breaks, up to the moment they are preloaded and the content is prepared. */
    private FrameLayout playContentWith(String config) {
        APSMediaUnit content = content();
        content._events.addAll(breaks(config));
        FrameLayout container = play(new ArrayList<APSMediaEvent>(Arrays.asList(content)));
        waitFor("content", () -> CONTENT.equals(uri(container)));
        waitFor("breaks preloaded", () -> content._events.stream().allMatch(e -> e.getState() == APSMediaEventState.APSMediaEventStatePreloaded));
        // The shadow VideoView never prepares on its own, so the test fires onPrepared.
        shadowOf(video(container)).getOnPreparedListener().onPrepared(null);
        return container;
    }

    /** Lets the player's clock run on for a second at the position. */
    private static void playAt(VideoView video, int millis) {
        video.seekTo(millis);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Matches by prefix because labels can carry a countdown, as in "Hoppa över (5)".
     */
    private static TextView withText(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void adBreakPlaysItsAdWithSkipButtonAndPingsBeforeTheContent() {
        // A pre-content break with a default skip offset of 3, followed by the content.
        ArrayList<APSMediaEvent> playlist = new ArrayList<APSMediaEvent>(breaks("{\"preContent\": [{\"urls\": [\"" + VastServer.VAST_URL + "\"], \"skipButton\": {\"defaultOffset\": \"3\"}}]}"));
        playlist.add(content());
        FrameLayout container = play(playlist);

        waitFor("ad", () -> video(container) != null);
        VideoView ad = video(container);
        assertEquals("http://vast.example/media/ad.mp4", shadowOf(ad).getVideoURIString());
        shadowOf(ad).getOnPreparedListener().onPrepared(null);
        waitFor("impression and start pings", () -> server.vast.pings.containsAll(Arrays.asList("impression", "start")));

        assertTrue(withText(container, "Reklam") != null);
        // Child 1 of the container is the overlay layer. Its non-text children are the click areas
        // of the ad.
        ViewGroup overlays = (ViewGroup) container.getChildAt(1);
        for (int i = 0; i < overlays.getChildCount(); i++) {
            if (!(overlays.getChildAt(i) instanceof TextView)) {
                overlays.getChildAt(i).performClick();
            }
        }
        assertEquals("http://vast.example/landing", shadowOf(first(container, WebView.class)).getLastLoadedUrl());
        // Opening the landing page pauses the ad; closing it removes the WebView and restarts the
        // ad.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(ad).getCurrentVideoState());
        waitFor("click ping", () -> server.vast.pings.contains("click"));
        withText(container, "Stäng").performClick();
        assertNull(first(container, WebView.class));
        assertEquals(ShadowVideoView.START, shadowOf(ad).getCurrentVideoState());

        TextView skip = withText(container, "Hoppa över");
        assertEquals("Hoppa över (5)", skip.getText().toString());
        skip.performClick();
        idle();
        // A tap before the offset does nothing; the ad is still the video shown.
        assertEquals("skip is not active before its offset", ad, video(container));

        // At 6 s the offset has passed, so the countdown leaves the label and the tap moves on to
        // the content with a skip ping.
        ad.seekTo(6000);
        waitFor("skip active", () -> skip.getText().toString().equals("Hoppa över"));
        skip.performClick();
        waitFor("content", () -> video(container) != ad && video(container) != null);
        assertEquals(CONTENT, uri(container));
        waitFor("skip ping", () -> server.vast.pings.contains("skip"));

        shadowOf(video(container)).getOnCompletionListener().onCompletion(null);
        waitFor("end", () -> finished[0]);
        // Completion of the last unit calls the finish callback and empties the container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void midContentBreakPlaysItsAdAtTheOffsetAndTheContentGoesOnFromThere() {
        // A mid-content break at 5 s: nothing happens at 4 s, the ad plays at 6 s.
        FrameLayout container = playContentWith("{\"midContent\": [{\"urls\": [\"" + VastServer.VAST_URL + "\"], \"offset\": \"00:00:05\"}]}");
        VideoView film = video(container);
        playAt(film, 4000);
        assertEquals(film, video(container));

        playAt(film, 6000);
        waitFor("ad", () -> "http://vast.example/media/ad.mp4".equals(uri(container)));
        shadowOf(video(container)).getOnCompletionListener().onCompletion(null);
        waitFor("content again", () -> CONTENT.equals(uri(container)));
        // The content resumes from the position the break interrupted, 6000 ms.
        assertEquals(6000, video(container).getCurrentPosition());
        shadowOf(video(container)).getOnPreparedListener().onPrepared(null);
        playAt(video(container), 7000);
        // At 7 s the content is still playing, so a break fires only once.
        assertEquals("the break plays once", CONTENT, uri(container));
    }

    @Test
    public void nonLinearBannerShowsAtItsOffsetAndItsPageClosesAsConfigured() {
        // A banner at 2 s; closeOverlay makes closing its landing page hide the banner as well.
        FrameLayout container = playContentWith("{\"nonLinears\": [{\"urls\": [\"" + VastServer.NONLINEAR_VAST_URL + "\"], \"offset\": \"00:00:02\", \"afterBannerTapped\": \"closeOverlay\"}]}");
        VideoView film = video(container);
        playAt(film, 1000);
        assertNull(first(container, ImageView.class));

        playAt(film, 3000);
        ImageView picture = first(container, ImageView.class);
        View banner = (View) picture.getParent();
        assertEquals(View.VISIBLE, banner.getVisibility());
        waitFor("picture", () -> picture.getDrawable() != null);
        waitFor("banner pings", () -> server.vast.pings.containsAll(Arrays.asList("banner-impression", "banner-view")));
        withText(banner, "×").performClick();
        // A tap on the close control does nothing until the close offset has passed.
        assertEquals("the close control waits for its offset", View.VISIBLE, banner.getVisibility());

        banner.performClick();
        assertEquals("http://vast.example/landing", shadowOf(first(container, WebView.class)).getLastLoadedUrl());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(film).getCurrentVideoState());
        waitFor("click ping", () -> server.vast.pings.contains("banner-click"));
        withText(container, "Stäng").performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(film).getCurrentVideoState());
    }

    @Test
    public void bannerCloseControlWorksAfterItsActivationOffsetAndTheBannerEndsAtItsEndPoint() {
        // The first banner starts at 2 s with its close control active 4 s later; a second banner
        // starts at 20 s.
        FrameLayout container = playContentWith("{\"nonLinears\": [{\"urls\": [\"" + VastServer.NONLINEAR_VAST_URL + "\"], \"offset\": \"00:00:02\","
                + " \"banners\": {\"closeButton\": {\"activationOffset\": 4}}}, {\"urls\": [\"" + VastServer.NONLINEAR_VAST_URL + "\"], \"offset\": \"00:00:20\"}]}");
        VideoView film = video(container);
        playAt(film, 5000);
        View banner = (View) first(container, ImageView.class).getParent();
        // At 5 s only 3 s of the banner have passed (5 − 2), so the close control is still
        // inactive.
        withText(banner, "×").performClick();
        assertEquals("the configured offset is four seconds", View.VISIBLE, banner.getVisibility());
        // At 6 s the 4 s have passed (6 − 2), so the tap closes the banner and sends the close
        // ping.
        playAt(film, 6000);
        withText(banner, "×").performClick();
        assertEquals(View.GONE, banner.getVisibility());
        waitFor("close ping", () -> server.vast.pings.contains("banner-close"));
        playAt(film, 7000);
        assertEquals("a closed banner stays closed", View.GONE, banner.getVisibility());

        playAt(film, 21000);
        // The second banner is the second child of the overlay layer.
        View second = (View) ((ViewGroup) container.getChildAt(1)).getChildAt(1);
        assertEquals(View.VISIBLE, second.getVisibility());
        playAt(film, 30000);
        assertEquals("shown for its minSuggestedDuration", View.GONE, second.getVisibility());
    }

    @Test
    public void adIconShowsAtItsOffsetAndAVideoAdTapCanSkipTheAd() {
        // skipUnit: after a tap on the video ad and closing its page, playback skips to the
        // content.
        ArrayList<APSMediaEvent> playlist = new ArrayList<APSMediaEvent>(breaks("{\"preContent\": [{\"urls\": [\"" + VastServer.ICON_VAST_URL + "\"], \"afterVideoAdTapped\": \"skipUnit\"}]}"));
        playlist.add(content());
        FrameLayout container = play(playlist);
        waitFor("ad", () -> "http://vast.example/media/ad.mp4".equals(uri(container)));
        shadowOf(video(container)).getOnPreparedListener().onPrepared(null);
        idle();
        View icon = (View) first(container, ImageView.class).getParent();
        // The icon stays hidden until its offset and is visible at 2 s, with a view ping.
        assertEquals(View.GONE, icon.getVisibility());
        playAt(video(container), 2000);
        assertEquals(View.VISIBLE, icon.getVisibility());
        waitFor("icon view ping", () -> server.vast.pings.contains("icon-view"));

        ViewGroup overlays = (ViewGroup) container.getChildAt(1);
        overlays.getChildAt(0).performClick();
        withText(container, "Stäng").performClick();
        waitFor("content", () -> CONTENT.equals(uri(container)));
    }

    @Test
    public void breakThatFailsWhenTriggeredIsPassedOverOnce() {
        // Two breaks, each its own playlist entry, that cannot play: a mid-content one and a
        // pre-content one whose VAST holds only a banner. Each ends Failed and the content plays
        // without ending playback early.
        for (String config : new String[] {"{\"midContent\": [{\"urls\": [\"" + VastServer.VAST_URL + "\"], \"offset\": \"00:00:05\"}]}",
                "{\"preContent\": [{\"urls\": [\"" + VastServer.NONLINEAR_VAST_URL + "\"]}]}"}) {
            finished[0] = false;
            ArrayList<APSMediaEvent> playlist = new ArrayList<APSMediaEvent>(breaks(config));
            playlist.add(content());
            FrameLayout container = play(playlist);
            waitFor("content", () -> CONTENT.equals(uri(container)));
            assertEquals(APSMediaEventState.APSMediaEventStateFailed, playlist.get(0).getState());
            idle();
            assertFalse(config, finished[0]);
            shadowOf(video(container)).getOnCompletionListener().onCompletion(null);
            waitFor("end", () -> finished[0]);
        }

        // A mid-content break with no linear ad leaves the content video in place and playing.
        FrameLayout container = playContentWith("{\"midContent\": [{\"urls\": [\"" + VastServer.NONLINEAR_VAST_URL + "\"], \"offset\": \"00:00:03\"}]}");
        VideoView film = video(container);
        playAt(film, 4000);
        assertEquals("a mid-content break without an ad leaves the content playing", film, video(container));
        assertEquals(ShadowVideoView.START, shadowOf(film).getCurrentVideoState());
    }

    @Test
    public void breakStartAndBreakEndPingWhenTheBreaksAdStartsAndEnds() {
        ArrayList<APSVastAdBreak> adBreaks = breaks("{\"preContent\": [{\"urls\": [\"" + VastServer.VAST_URL + "\"]}]}");
        // Tracking URLs added after parsing are pinged too: breakStart when the ad starts,
        // breakEnd only after it completes.
        adBreaks.get(0).trackingURLs.put("breakStart", new ArrayList<>(Arrays.asList("http://vast.example/track/break-start")));
        adBreaks.get(0).trackingURLs.put("breakEnd", new ArrayList<>(Arrays.asList("http://vast.example/track/break-end")));
        ArrayList<APSMediaEvent> playlist = new ArrayList<APSMediaEvent>(adBreaks);
        playlist.add(content());
        FrameLayout container = play(playlist);
        waitFor("ad", () -> "http://vast.example/media/ad.mp4".equals(uri(container)));
        waitFor("break start ping", () -> server.vast.pings.contains("break-start"));
        assertFalse(server.vast.pings.contains("break-end"));
        shadowOf(video(container)).getOnCompletionListener().onCompletion(null);
        waitFor("content", () -> CONTENT.equals(uri(container)));
        waitFor("break end ping", () -> server.vast.pings.contains("break-end"));
    }

    @Test
    public void htmlBannerWithoutApiFrameworkBecomesAnHtmlOverlay() {
        // An HTMLResource banner without an apiFramework attribute.
        String xml = "<VAST version=\"3.0\"><Ad id=\"h\"><InLine><Impression>http://vast.example/track/h</Impression><Creatives><Creative><NonLinearAds>"
                + "<NonLinear width=\"320\" height=\"50\"><HTMLResource><![CDATA[<b>Golfresor</b>]]></HTMLResource></NonLinear>"
                + "</NonLinearAds></Creative></Creatives></InLine></Ad></VAST>";
        APSVastAdBreak adBreak = new APSVastAdBreak();
        HashMap<String, ArrayList<APSVASTInLineNode>> ads = adBreak.adsForDatawithWrappers(xml, new ArrayList<>(), 0, "html-url");
        // Ads come back split into "pod" and "buffet"; an ad without a sequence lands in buffet,
        // so both are joined.
        ArrayList<APSVASTInLineNode> inlines = new ArrayList<>(ads.get("pod"));
        inlines.addAll(ads.get("buffet"));
        ArrayList<APSMediaOverlay> overlays = adBreak.overlaysForNonlinearsInInlineNodes(inlines);
        assertEquals(1, overlays.size());
        assertEquals("com.minevel.mp.overlays.html", overlays.get(0).type);
        // The CDATA content becomes the overlay's "code" parameter.
        assertEquals("<b>Golfresor</b>", overlays.get(0).parameters.get("code"));
    }

    private static APSVASTRootNode root(String xml) throws Exception {
        APSVASTRootNode root = new APSVASTRootNode();
        root.initWithElement(new SAXBuilder().build(new StringReader(xml)).getRootElement());
        return root;
    }

    private static String ad(String attributes, String id) {
        return "<Ad id=\"" + id + "\"" + attributes + "><InLine><Impression>http://vast.example/track/i-" + id + "</Impression></InLine></Ad>";
    }

    @Test
    public void durationsAreTimeCodesInWholeSeconds() throws Exception {
        APSVASTXMLNode linear = root("<VAST><Linear skipoffset=\"00:01:05.500\" other=\"25%\"><Duration> 01:00:15 </Duration></Linear></VAST>").firstChildNamed("Linear");
        // Whole seconds only: "00:01:05.500" gives 65. A percentage or a missing attribute gives
        // -1.
        assertEquals(65, linear.durationFromAttributeNamed("skipoffset"));
        assertEquals(-1, linear.durationFromAttributeNamed("other"));
        assertEquals(-1, linear.durationFromAttributeNamed("missing"));
        // Surrounding spaces are trimmed: "01:00:15" gives 3615 (3600 + 15).
        assertEquals(3615, linear.firstChildNamed("Duration").duration());
    }

    @Test
    public void podIsTheSequencedAdsElseTheFallbackPicks() throws Exception {
        // Ads with a sequence form the pod, ordered by sequence (a = 1, b = 2). Drop leaves out x,
        // which has none.
        APSVASTRootNode pod = root("<VAST>" + ad(" sequence=\"2\"", "b") + ad("", "x") + ad(" sequence=\"1\"", "a") + "</VAST>");
        ArrayList<Object> ads = pod.getAdsWithFallback(APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackDrop);
        assertEquals(2, ads.size());
        assertEquals("a", ((APSVASTXMLNode) ads.get(0)).attributes.get("id"));
        assertEquals("b", ((APSVASTXMLNode) ads.get(1)).attributes.get("id"));

        APSVASTRootNode standAlone = root("<VAST>" + ad("", "x") + ad("", "y") + "</VAST>");
        // With no sequenced ads the fallback decides: SelectAll keeps both, SelectFirst the first
        // in document order, Drop none.
        assertEquals(2, standAlone.getAdsWithFallback(APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackSelectAll).size());
        ArrayList<Object> first = standAlone.getAdsWithFallback(APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackSelectFirst);
        assertEquals(1, first.size());
        assertEquals("x", ((APSVASTXMLNode) first.get(0)).attributes.get("id"));
        assertTrue(standAlone.getAdsWithFallback(APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackDrop).isEmpty());

        // The split keeps the sequenced ads as "pod" and puts the unsequenced x in "buffet".
        HashMap<String, ArrayList<APSVASTInLineNode>> split = new APSVastAdBreak().adsForRootWithWrappers(pod, null, 0, null);
        assertEquals(2, split.get("pod").size());
        assertEquals("x", split.get("buffet").get(0).adId);
    }

    @Test
    public void wrapperTrackingIsMergedIntoTheAdItLeadsTo() {
        // The wrapper's tag URI leads to the ad of VAST_URL. Its impression, error, start and
        // click tracking must follow that ad.
        String wrapper = "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><VASTAdTagURI><![CDATA[" + VastServer.VAST_URL + "]]></VASTAdTagURI>"
                + "<Impression>http://vast.example/track/wrapper-impression</Impression><Error>http://vast.example/track/wrapper-error?c=[ERRORCODE]</Error>"
                + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">http://vast.example/track/wrapper-start</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickTracking>http://vast.example/track/wrapper-click</ClickTracking></VideoClicks></Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST>";
        HashMap<String, ArrayList<APSVASTInLineNode>> result = new APSVastAdBreak().adsForDatawithWrappers(wrapper, new ArrayList<>(), 0, "wrapper-url");
        APSVASTInLineNode inline = result.get("pod").get(0);
        assertEquals("golf-ad-1", inline.adId);
        // The inline ad's own URLs come first, then the wrapper's.
        assertEquals(Arrays.asList("http://vast.example/track/impression", "http://vast.example/track/wrapper-impression"), inline.impressionURLs());
        // [ERRORCODE] is replaced by the given code in the wrapper's URL as well.
        assertEquals(Arrays.asList("http://vast.example/track/error?code=403", "http://vast.example/track/wrapper-error?c=403"), inline.errorURLsWithCode(403));
        APSVASTLinearNode linear = ((APSVASTCreativeNode) inline.creatives().get(0)).getLinear();
        assertEquals(Arrays.asList("http://vast.example/track/start", "http://vast.example/track/wrapper-start"), linear.trackingURLsByType().get("start"));
        assertEquals(Arrays.asList("http://vast.example/track/click", "http://vast.example/track/wrapper-click"), linear.clickTrackingURLs());
    }
}
