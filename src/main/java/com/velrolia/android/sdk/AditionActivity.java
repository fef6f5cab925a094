/*
 * Shows a web page inside the app in a full-screen WebView with a bottom toolbar for back,
 * forward, reload, open in external browser and close. onCreate reads the address from the
 * launching intent and copies the shared HTTPConnection cookies into the WebView cookie store
 * before loading. It then builds a RelativeLayout with the WebView stacked above a horizontal
 * button strip. The nested client enables or disables toolbar buttons as each page starts and
 * finishes loading.
 */
package com.velrolia.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrolia.android.sdk.util.FileUtil;
import com.velrolia.android.sdk.util.Log;

import org.apache.http.cookie.Cookie;

public class AditionActivity extends Activity {

	// view IDs
	public static final int WEBVIEW_ID = 100;
	/**
	 * The WebView's ABOVE rule refers to this ID, so the toolbar must carry it for the WebView to
	 * stop above the toolbar instead of covering it.
	 */
	public static final int CONTROLS_ID = 101;

	// web view and controls
	private WebView webView;
	private ImageButton back;
	private ImageButton forward;
	private ImageButton reload;
	private ImageButton openInBrowser;
	private ImageButton cancel;
	
	/**
	 * Holds the address from the intent; the open-in-browser button always passes on this value,
	 * not the page currently shown.
	 */
	private String url;
	
	/**
	 * Keeps the toolbar in step with loading: reload and open-in-browser are disabled while a page
	 * loads, and back and forward follow the WebView's history once it finishes.
	 */
	private class AditionWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			openInBrowser.setEnabled(true);
			reload.setEnabled(true);
			
			// Read again after every finished load, since following a link or going back changes
			// which history directions exist.
			back.setEnabled(view.canGoBack());
			forward.setEnabled(view.canGoForward());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			reload.setEnabled(false);
			openInBrowser.setEnabled(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load each clicked link itself, so navigation stays
			// inside this activity.
			return false;
		}
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The caller must supply a "url" extra; an empty string ends the activity before any view
		// is built.
		url = getIntent().getExtras().getString("url");
		
		Log.d("url:" + url);
		
		if (url.length() == 0)
		{
			Log.d("url is not set");
			finish();
			return;
		}
		
		RelativeLayout layout = new RelativeLayout(this);
		
		// Each cookie is written under its own domain, so pages loaded here send the same cookies
		// as the SDK's own HTTP requests.
		for (Cookie c : HTTPConnection.getInstance().cookies) {
			String value = c.getName() + "=" + c.getValue() + "; domain=" + c.getDomain();
			
			CookieManager.getInstance().setCookie(c.getDomain(), value);
		}
		
		webView = new WebView(this);
		
		// Remote inspection of page content is turned on only from API 19 upward, and only while
		// SDK logging is not switched off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Log.LOG_LEVEL != Log.LEVEL_OFF)
			WebView.setWebContentsDebuggingEnabled(true);
		
		webView.setId(WEBVIEW_ID);
		webView.setWebViewClient(new AditionWebViewClient());
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(url);
		
		// Fills the parent but sits between the top edge and the toolbar, through the ABOVE rule
		// that names CONTROLS_ID.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.ABOVE, CONTROLS_ID);
		webView.setLayoutParams(rlp);
				
		layout.addView(webView);
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setId(CONTROLS_ID);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundColor(Color.LTGRAY);
		
		back = new ImageButton(this);
		back.setImageBitmap( FileUtil.stringToBitmap(Assets.getBack2xpng()) );
		// Each button is a fixed 80 by 80 pixels; the five buttons are added left to right in the
		// horizontal strip.
		back.setLayoutParams( new ViewGroup.LayoutParams(80, 80) );
		back.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});
		linearLayout.addView( back );
		
		forward = new ImageButton(this);
		forward.setImageBitmap( FileUtil.stringToBitmap(Assets.getForward2xpng()) );
		forward.setLayoutParams( new ViewGroup.LayoutParams(80, 80) );
		forward.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		linearLayout.addView( forward );
		
		reload = new ImageButton(this);
		reload.setImageBitmap( FileUtil.stringToBitmap(Assets.getReload2xpng()) );
		reload.setLayoutParams( new ViewGroup.LayoutParams(80, 80) );
		reload.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		linearLayout.addView( reload );
		
		openInBrowser = new ImageButton(this);
		openInBrowser.setImageBitmap( FileUtil.stringToBitmap(Assets.getOpenbrowser2xpng()) );
		openInBrowser.setLayoutParams( new ViewGroup.LayoutParams(80, 80) );
		openInBrowser.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});
		linearLayout.addView( openInBrowser );
		
		cancel = new ImageButton(this);
		cancel.setImageBitmap( FileUtil.stringToBitmap(Assets.getClose2xpng()) );
		cancel.setLayoutParams( new ViewGroup.LayoutParams(80, 80) );
		cancel.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		linearLayout.addView( cancel );
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The toolbar is pinned to the bottom edge at its natural height, and the WebView takes
		// the remaining space above it.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		linearLayout.setLayoutParams(lp);
		layout.addView(linearLayout);
		
        // requestWindowFeature has to run before setContentView, or Android throws; here it
        // removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		
	}

}
