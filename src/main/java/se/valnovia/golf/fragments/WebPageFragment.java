/*
 * Base for screens that each show one page: subclasses supply only pageUrl. onCreateView inflates
 * a WebView, links its loading callbacks to MainActivity's progress bar, and starts the load.
 * Other fragments in this document override onCreate only for reporting, so this flow applies to
 * each of them.
 */
package se.valnovia.golf.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import se.valnovia.golf.R;
import se.valnovia.golf.activities.MainActivity;

/**
 * A screen that shows one web page, with MainActivity's loader while the page loads.
 */
public abstract class WebPageFragment extends BaseFragment {

    protected WebView webView;

    protected abstract String pageUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        webView = rootView.findViewById(R.id.web_view);
        // The client is set before loadUrl so onPageStarted already fires for the first page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoader(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showLoader(false);
            }
        });
        // pageUrl is called each time the view is created, so returning to the screen loads the
        // page again.
        webView.loadUrl(pageUrl());
        return rootView;
    }

    private void showLoader(boolean show) {
        // When the host is not MainActivity, the loader is left alone and the page still loads.
        if (getActivity() instanceof MainActivity) {
            ProgressBar progressBar = ((MainActivity) getActivity()).getProgressBar();
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
