/*
 * Turns the overlay into a TextView button whose text colour, fill, border and corner radius come
 * from its parameters, with fallbacks. Through the base tick, each player tick calls update, which
 * sets whether a tap runs the skip callback and counts down the label. The callback comes from the
 * player, which reports skip tracking and steps past the unit.
 */
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevel.media.events.APSMediaOverlay;

/**
 * The skip button of an ad: it counts down to the overlay's "defaultOffset" and then skips the ad
 * when tapped.
 */
public class APSMediaPlayerSkipOverlayController extends APSMediaPlayerOverlayController {
	public enum APSSkipOverlayProgressPosition {
		kAPSSkipOverlayProgressPositionLeft,
		kAPSSkipOverlayProgressPositionRight,
		kAPSSkipOverlayProgressPositionHidden
	}

	private final int offset;
	private final String text;
	private boolean active;

	public APSMediaPlayerSkipOverlayController(Context context, APSMediaOverlay overlay, final Runnable onSkip) {
		super(overlay, new TextView(context));
		Object defaultOffset = overlay.parameters.get("defaultOffset");
		// A missing or non-numeric defaultOffset makes the button active from its first update.
		offset = defaultOffset instanceof Number ? ((Number) defaultOffset).intValue() : 0;
		text = overlay.parameters.get("text") != null ? (String) overlay.parameters.get("text") : "Hoppa över";
		TextView button = (TextView) view;
		button.setGravity(Gravity.CENTER);
		button.setPadding(12, 4, 12, 4);
		button.setTextColor(colorOr("textColor", Color.WHITE));
		GradientDrawable background = new GradientDrawable();
		background.setColor(colorOr("color", 0xCC000000));
		background.setStroke(2, colorOr("borderColor", Color.WHITE));
		Object radius = overlay.parameters.get("radius");
		// A non-numeric radius leaves square corners.
		background.setCornerRadius(radius instanceof Number ? ((Number) radius).floatValue() : 0);
		button.setBackground(background);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (active) {
					onSkip.run();
				}
			}
		});
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public void update(int position, int duration) {
		// With offset 5, at position 3 the label is the text followed by (2) at lower opacity;
		// from 5 s on it is the text alone at full opacity.
		active = position >= offset;
		((TextView) view).setText(active ? text : text + " (" + (offset - position) + ")");
		view.setAlpha(active ? 1f : 0.6f);
	}

	private int colorOr(String key, int fallback) {
		try {
			// A string Color.parseColor cannot read throws IllegalArgumentException, which yields
			// the fallback, as does a missing key.
			return overlay.parameters.get(key) != null ? Color.parseColor((String) overlay.parameters.get(key)) : fallback;
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}
}
