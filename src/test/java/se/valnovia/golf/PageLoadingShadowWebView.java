/*
 * Replaces Robolectric's WebView shadow in the tests that register it, so WebView calls go through
 * this class. Loading a local address fetches its HTML, reads the title and then reports success
 * or an error to the view's WebViewClient.
 */
package se.valnovia.golf;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric's WebView loads nothing; this one loads pages of this machine's local servers for
 * real, so that their title is the page's and the page-finished callback follows.
 */
@Implements(WebView.class)
public class PageLoadingShadowWebView extends ShadowWebView {
    @RealObject
    private WebView realView;
    private String title;
    private String pageUrl;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // The parent call records the address, so getLastLoadedUrl keeps working for addresses
        // that are not fetched here.
        super.loadUrl(url);
        if (!url.startsWith("http://127.0.0.1:")) {
            return;
        }
        pageUrl = url;
        try {
            // Proxy.NO_PROXY makes the request go straight to the local server, even when a system
            // proxy is configured.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            String page;
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes the whole body one token; an empty body has no token, so
                // the page becomes an empty string.
                page = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
            // Non-greedy, so only the first title is taken; since . does not match line breaks, a
            // title that spans lines is not found and leaves an empty title.
            Matcher matcher = Pattern.compile("<title>(.*?)</title>").matcher(page);
            title = matcher.find() ? matcher.group(1) : "";
            if (getWebViewClient() != null) {
                // onPageFinished is only called after the page has been read; a failed read goes
                // to onReceivedError below instead.
                getWebViewClient().onPageFinished(realView, url);
            }
        } catch (java.io.IOException e) {
            if (getWebViewClient() != null) {
                getWebViewClient().onReceivedError(realView, -2, e.toString(), url);
            }
        }
    }

    @Implementation
    @Override
    protected String getTitle() {
        // Before any local page has been loaded, the title comes from the parent shadow.
        return title != null ? title : super.getTitle();
    }

    /** The address of the page last loaded from a local server. */
    public String getPageUrl() {
        return pageUrl;
    }
}
