/*
 * Builds the overlay's view as a frame whose content is chosen once in the constructor from the
 * overlay type; any type other than the image type is treated as HTML. The close control's enabled
 * state is recomputed through update, which the base tick calls on every tick after setting
 * visibility. The static addCloseControl also serves the player's click-through page.
 */
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevel.media.APSMediaPlayer;
import com.minevel.media.events.APSMediaOverlay;
import com.minevel.utilities.GetImageAsync;

import java.util.ArrayList;

/**
 * An image ("com.minevel.mp.overlays.image": the picture at "url") or HTML overlay
 * ("com.minevel.mp.overlays.html": "code" as HTML, the page "iframe" or the "script") over the
 * video. Given "activationOffset", it has a close control that works that many seconds after the
 * overlay's start, pings "tracking" and removes it.
 */
public class APSMediaPlayerBannerOverlayController extends APSMediaPlayerOverlayController {
	private TextView close;
	private int activationOffset;
	private boolean closeActive;

	public APSMediaPlayerBannerOverlayController(Context context, APSMediaOverlay overlay) {
		super(overlay, new FrameLayout(context));
		FrameLayout frame = (FrameLayout) view;
		if ("com.minevel.mp.overlays.image".equals(overlay.type)) {
			final ImageView image = new ImageView(context);
			// The image view is added empty and receives the bitmap when the download finishes.
			new GetImageAsync() {
				@Override
				protected void onPostExecute(Bitmap bitmap) {
					image.setImageBitmap(bitmap);
				}
			}.execute((String) overlay.parameters.get("url"));
			frame.addView(image);
		} else {
			WebView page = new WebView(context);
			// iframe takes precedence over code, and code over script, which is wrapped in a
			// script tag.
			if (overlay.parameters.get("iframe") != null) {
				page.loadUrl((String) overlay.parameters.get("iframe"));
			} else {
				String code = overlay.parameters.get("code") != null ? (String) overlay.parameters.get("code")
						: "<script src=\"" + overlay.parameters.get("script") + "\"></script>";
				// With a null base URL the string itself is loaded as the page's HTML.
				page.loadDataWithBaseURL(null, code, "text/html", "UTF-8", null);
			}
			frame.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Object offset = overlay.parameters.get("activationOffset");
		// A missing or non-numeric offset leaves the overlay without a close control.
		if (offset instanceof Number) {
			activationOffset = ((Number) offset).intValue();
			close = addCloseControl(frame, "×", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps made before activation are ignored.
					if (closeActive) {
						APSMediaPlayer.getInstance().trackforEvent((ArrayList<String>) APSMediaPlayerBannerOverlayController.this.overlay.parameters.get("tracking"), "overlay closed", null);
						remove();
					}
				}
			});
		}
	}

	/**
	 * Adds a close control with that text in the frame's top right corner.
	 */
	public static TextView addCloseControl(FrameLayout frame, String text, View.OnClickListener listener) {
		// Placed in the top right corner of the frame and returned so that its caller can change
		// its alpha later.
		TextView close = new TextView(frame.getContext());
		close.setText(text);
		close.setTextColor(Color.WHITE);
		close.setBackgroundColor(0xCC000000);
		close.setPadding(24, 12, 24, 12);
		close.setOnClickListener(listener);
		frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		return close;
	}

	@Override
	public void update(int position, int duration) {
		if (close != null) {
			// For an overlay starting at "10%" of a 60 s unit with offset 5, the control activates
			// at 11 s (6 + 5); while the duration is unknown, the percentage counts as 0.
			closeActive = position >= overlay.startPoint(duration) + activationOffset;
			close.setAlpha(closeActive ? 1f : 0.5f);
		}
	}
}
