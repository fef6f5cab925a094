/*
 * Loads VAST ad documents for one ad break and turns their ads into player items. Configuration
 * comes in as a Gson tree: parseAdBreaksDictionary and generateAdBreaks clone a template break for
 * each definition, then apply that definition's settings through configureFromDictionary.
 * onPreload fetches or parses each source, follows wrappers recursively, and splits inline ads
 * into a "pod" and a "buffet", then trims the pod by the multiple-ads policy. onTrigger reads the
 * ads and buffet stored by onPreload, so preload must come first. Linear breaks become media units
 * carrying click-through, countdown, icon and skip overlays; nonlinear breaks become banner
 * overlays; both are handed to the shared APSMediaPlayer singleton. onUnload takes out of the
 * playlist every unit whose sourceAdBreak is this break.
 */
package com.minevel.media.events;

import android.graphics.Bitmap;

import com.minevel.media.APSMediaBuilder;
import com.minevel.media.APSMediaPlayer;
import com.minevel.media.APSMediaTrackableObject;
import com.minevel.media.APSMediaTrackingEvents;
import com.minevel.overlaycontrollers.APSMediaPlayerSkipOverlayController;
import com.minevel.utilities.GetImageAsync;
import com.minevel.utilities.VPUtilities;
import com.minevel.vast.APSVASTAdNode;
import com.minevel.vast.APSVASTCreativeNode;
import com.minevel.vast.APSVASTIconNode;
import com.minevel.vast.APSVASTInLineNode;
import com.minevel.vast.APSVASTLinearNode;
import com.minevel.vast.APSVASTMediaFileNode;
import com.minevel.vast.APSVASTNonLinearAdsNode;
import com.minevel.vast.APSVASTNonLinearNode;
import com.minevel.vast.APSVASTRootNode;
import com.minevel.vast.APSVASTWrapperNode;
import com.minevel.vast.APSVASTXMLNode;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue"})
public class APSVastAdBreak extends APSMediaEvent {
	// Where the break plays. onTrigger builds media units for the three content values and banner
	// overlays for any other type, and an unset type also takes the overlay path.
	public enum APSVASTConfigurationOptions {
		APSVASTPreContent,
		APSVASTPostContent,
		APSVASTMidContent,
		APSVASTNonLinear,
	}

	// Values written under "aps_meta_type" in each generated unit's metadata by onTrigger, chosen
	// by the break type.
	public static final String APSVastPrerollUnit = "prerolls.";
	public static final String APSVastPostrollUnit = "postrolls.";
	public static final String APSVastMidrollUnit = "midrolls.";
	// Top-level keys that parseAdBreaksDictionary recognises in the configuration tree; entries
	// under any other key are ignored.
	private static final String PRECONTENT = "preContent";
	private static final String MIDCONTENT = "midContent";
	private static final String POSTCONTENT = "postContent";
	private static final String NONLINEARS = "nonLinears";

	// Metadata keys onTrigger writes onto every generated unit or overlay: the 1-based position in
	// the break, the offset of the break, and the total item count.
	public static final String kAPSMetadataCurrentAdBreakIndex = "aps_vast_adbreak_index";
	public static final String kAPSMetadataCurrentAdBreakOffset = "aps_vast_adbreak_offset";
	public static final String kAPSMetadataTotalAdBreakAds = "aps_vast_adbreak_total";

	// onPreload fetches String entries as URLs and reads APSVASTRootNode entries directly; entries
	// of any other type yield no ads but still advance the source index.
	protected ArrayList<Object> sources = new ArrayList<Object>(); //either String or APSVASTXMLNode
	// Selected pod of inline ads, filled by onPreload after the multiple-ads policy and read by
	// onTrigger.
	private ArrayList<APSVASTInLineNode> ads = null;
	// Inline ads that were present in a document but not chosen for the pod; onTrigger turns them
	// into units handed to each pod unit as its buffet.
	private ArrayList<APSVASTInLineNode> buffet = null;
	public APSVASTConfigurationOptions type;
	// Units that onUnload has removed from the playlist, collected across calls; created on first
	// use.
	private ArrayList<APSMediaUnit> generatedUnits;
	// True when a mid-content or nonlinear definition gives no "offset".
	public boolean isDynamicAdBreak;
	public String adOffset;
	public APSMediaBuilder.APSWebviewDismissedAction afterVideoAdTapped = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
	public APSMediaBuilder.APSWebviewDismissedAction afterBannerTapped = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
	// Order matters: unitsForLinearsInInlineNodesWithBuffet takes the first type in this list that
	// has at least one media file.
	public ArrayList<String> preferredVideoMimeTypes = new ArrayList<String>(Arrays.asList("video/mp4", "mobile/mp4", "mobile/m3u8", "application/x-mpegURL", "application/vnd.apple.mpegURL", "vnd.apple.mpegURL", "video/mpeg", "video/mp4", "video/m3u8"));
	public APSMediaOverlay.APSMediaOverlayPosition nextMediaCountdownPosition;

	public HashMap<String, Object> metadata;
	public boolean allowMultipleAds;
	public boolean followWrappers;
	public String userAgent = null;
	public boolean debugMode;

	public APSMediaUnit.APSMediaControlsDisplay controlsDisplayForAds = APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayNone;
	public HashMap<String, Object> controlsParametersForAds;
	// Applied only when allowMultipleAds is false and the pod holds more than one ad.
	public APSMediaBuilder.APSResolvMultipleAdsConflictsBy multipleAdsConflictsPolicy;
	public APSVASTRootNode.APSAdPodFallback adPodFallbackStrategy;
	public ArrayList<String> defaultAdBreakPositions;

	// Icon height, as a percentage of the player, for linear ad icons; it also scales a numeric
	// icon yPosition.
	public float defaultIconHeightPercentage = 10.0f;
	public float iconFadeInDuration = 0.5f;

	public boolean showCountdown = true;
	public APSMediaOverlay.APSMediaOverlayPosition countdownPosition = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomLeft;
	public String countdownWidth;
	public String countdownHeight;
	public String countdownText;
	public String countdownFont;
	public String countdownSize;
	public String countdownColor;

	public APSMediaOverlay.APSMediaOverlayPosition skipButtonPosition = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomRight;
	// -1 means no skip button, unless the VAST Linear element carries a usable skipoffset
	// attribute.
	public int defaultSkipOffset = -1;
	public APSMediaPlayerSkipOverlayController.APSSkipOverlayProgressPosition skipButtonProgressPosition = APSMediaPlayerSkipOverlayController.APSSkipOverlayProgressPosition.kAPSSkipOverlayProgressPositionRight;
	public int skipButtonPadding = 5;
	public int skipButtonBorderRadius = -1;
	public String skipButtonWidth;
	public String skipButtonHeight;
	public String skipButtonText;
	public String skipButtonTextColor;
	public String skipButtonBorderColor;
	public String skipButtonBackgroundColor;
	public String skipButtonProgressCircleColor;
	public String skipButtonProgressCircleTextColor;
	public String skipButtonProgressCircleTrackColor;

	// Seconds a banner stays up when its nonlinear has no minSuggestedDuration.
	public int defaultBannerAdBreakDuration;
	public int bannerMaxSizeWidth;
	public int bannerMaxSizeHeight;
	public boolean stretchBannersToMaxSize;
	public float bannerFadeInDuration = 0.5f;
	// Sent as the banner close button's "activationOffset"; both banners.skipOffset and
	// closeButton.activationOffset set it, and the latter is applied later so it wins.
	public int bannerSkipOffset;
	public APSMediaOverlay.APSMediaOverlayPosition bannerPosition;
	public boolean showBannerCloseButton;
	public Bitmap bannerCloseButtonImage;
	public String bannerCloseButtonBackgroundColor;
	public String bannerCloseButtonXColor;
	public String bannerCloseButtonProgressColor;
	public String bannerCloseButtonTrackColor;
	public float bannerCloseButtonInitialAlpha;
	public float bannerCloseButtonFinalAlpha;
	public int bannerCloseButtonSize;
	public int bannerCloseButtonOffsetX;
	public int bannerCloseButtonOffsetY;

	// Defaults beyond the field initializers. allowMultipleAds and followWrappers stay false here;
	// generateAdBreaks sets both to true for configured breaks.
	public APSVastAdBreak() {

		skipButtonBorderRadius = 10;
		skipButtonWidth = "75";
		skipButtonHeight = "30";

		countdownWidth = "64%";
		countdownHeight = "30";
		defaultBannerAdBreakDuration = 10;
		bannerMaxSizeWidth = 320;
		bannerMaxSizeHeight = 50;
		stretchBannersToMaxSize = false;
		multipleAdsConflictsPolicy = APSMediaBuilder.APSResolvMultipleAdsConflictsBy.APSResolvMultipleAdsConflictsBySelectingFirst;
		adPodFallbackStrategy = APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackSelectAll;

		bannerSkipOffset = 3;
		bannerPosition = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottom;
		showBannerCloseButton = true;
		bannerCloseButtonInitialAlpha = 0.5f;
		bannerCloseButtonFinalAlpha = 0.7f;
		bannerCloseButtonSize = 20;
		bannerCloseButtonOffsetX = 0;
		bannerCloseButtonOffsetY = 0;
	}

	// Copies the configuration fields into a fresh break. Loaded state (ads, buffet,
	// generatedUnits), metadata and isDynamicAdBreak are not carried over.
	// controlsParametersForAds and bannerCloseButtonImage are shared by reference.
	public static APSVastAdBreak copyAdBreak(APSVastAdBreak rhs) {
		APSVastAdBreak copy = new APSVastAdBreak();
		// A new list, so adding sources to the copy leaves the template's list untouched; the
		// source objects themselves are shared.
		copy.sources = new ArrayList<Object>();
		copy.sources.addAll(rhs.sources);
		copy.type = rhs.type;
		copy.adOffset = rhs.adOffset;
		copy.afterVideoAdTapped = rhs.afterVideoAdTapped;
		copy.afterBannerTapped = rhs.afterBannerTapped;
		// A null list in the template becomes an empty list. With an empty list no media file can
		// be picked, and every linear then reports error code 403.
		copy.preferredVideoMimeTypes = new ArrayList<String>();
		if (rhs.preferredVideoMimeTypes != null) {
			copy.preferredVideoMimeTypes.addAll(rhs.preferredVideoMimeTypes);
		}
		copy.controlsDisplayForAds = rhs.controlsDisplayForAds;
		copy.controlsParametersForAds = rhs.controlsParametersForAds;
		copy.multipleAdsConflictsPolicy = rhs.multipleAdsConflictsPolicy;

		copy.countdownPosition = rhs.countdownPosition;
		copy.skipButtonPosition = rhs.skipButtonPosition;
		copy.nextMediaCountdownPosition = rhs.nextMediaCountdownPosition;

		copy.countdownWidth = rhs.countdownWidth;
		copy.countdownHeight = rhs.countdownHeight;
		copy.countdownText = rhs.countdownText;
		copy.countdownFont = rhs.countdownFont;
		copy.countdownSize = rhs.countdownSize;
		copy.countdownColor = rhs.countdownColor;
		copy.defaultSkipOffset = rhs.defaultSkipOffset;
		copy.skipButtonBorderRadius = rhs.skipButtonBorderRadius;
		copy.skipButtonText = rhs.skipButtonText;
		copy.skipButtonTextColor = rhs.skipButtonTextColor;
		copy.skipButtonBorderColor = rhs.skipButtonBorderColor;
		copy.skipButtonBackgroundColor = rhs.skipButtonBackgroundColor;
		copy.skipButtonWidth = rhs.skipButtonWidth;
		copy.skipButtonHeight = rhs.skipButtonHeight;
		copy.skipButtonProgressCircleColor = rhs.skipButtonProgressCircleColor;
		copy.skipButtonProgressCircleTextColor = rhs.skipButtonProgressCircleTextColor;
		copy.skipButtonProgressCircleTrackColor = rhs.skipButtonProgressCircleTrackColor;
		copy.skipButtonProgressPosition = rhs.skipButtonProgressPosition;
		copy.adPodFallbackStrategy = rhs.adPodFallbackStrategy;
		// Copied into a new list for the same reason as sources; a null list on the template
		// becomes empty here.
		copy.defaultAdBreakPositions = new ArrayList<String>();
		if (rhs.defaultAdBreakPositions != null) {
			copy.defaultAdBreakPositions.addAll(rhs.defaultAdBreakPositions);
		}
		copy.defaultBannerAdBreakDuration = rhs.defaultBannerAdBreakDuration;
		copy.bannerMaxSizeWidth = rhs.bannerMaxSizeWidth;
		copy.bannerMaxSizeHeight = rhs.bannerMaxSizeHeight;
		copy.defaultIconHeightPercentage = rhs.defaultIconHeightPercentage;
		copy.iconFadeInDuration = rhs.iconFadeInDuration;
		copy.bannerFadeInDuration = rhs.bannerFadeInDuration;
		copy.showCountdown = rhs.showCountdown;
		copy.stretchBannersToMaxSize = rhs.stretchBannersToMaxSize;
		copy.bannerSkipOffset = rhs.bannerSkipOffset;
		copy.skipButtonPadding = rhs.skipButtonPadding;

		copy.bannerPosition = rhs.bannerPosition;
		copy.showBannerCloseButton = rhs.showBannerCloseButton;
		copy.bannerCloseButtonImage = rhs.bannerCloseButtonImage;
		copy.bannerCloseButtonBackgroundColor = rhs.bannerCloseButtonBackgroundColor;
		copy.bannerCloseButtonXColor = rhs.bannerCloseButtonXColor;
		copy.bannerCloseButtonInitialAlpha = rhs.bannerCloseButtonInitialAlpha;
		copy.bannerCloseButtonFinalAlpha = rhs.bannerCloseButtonFinalAlpha;
		copy.bannerCloseButtonSize = rhs.bannerCloseButtonSize;
		copy.bannerCloseButtonOffsetX = rhs.bannerCloseButtonOffsetX;
		copy.bannerCloseButtonOffsetY = rhs.bannerCloseButtonOffsetY;
		copy.bannerCloseButtonProgressColor = rhs.bannerCloseButtonProgressColor;
		copy.bannerCloseButtonTrackColor = rhs.bannerCloseButtonTrackColor;

		copy.followWrappers = rhs.followWrappers;
		copy.allowMultipleAds = rhs.allowMultipleAds;
		copy.userAgent = rhs.userAgent;
		copy.debugMode = rhs.debugMode;


		return copy;
	}


	@SuppressWarnings("Convert2streamapi")
	public static ArrayList<APSVastAdBreak> parseAdBreaksDictionary(LinkedTreeMap<String, Object> tree, APSVastAdBreak template) {
		ArrayList<APSVastAdBreak> breaks = new ArrayList<APSVastAdBreak>();
		for (Map.Entry<String, Object> break_: tree.entrySet()) {
			switch (break_.getKey()) {
				case PRECONTENT:
					breaks.addAll(
							generateAdBreaks(
									(ArrayList<LinkedTreeMap<String, Object>>)break_.getValue(), APSVASTConfigurationOptions.APSVASTPreContent, template));
					break;

				case MIDCONTENT:
					breaks.addAll(
							generateAdBreaks(
									(ArrayList<LinkedTreeMap<String, Object>>)break_.getValue(), APSVASTConfigurationOptions.APSVASTMidContent, template));
					break;

				case POSTCONTENT:
					breaks.addAll(
							generateAdBreaks(
									(ArrayList<LinkedTreeMap<String, Object>>)break_.getValue(), APSVASTConfigurationOptions.APSVASTPostContent, template));
					break;

				case NONLINEARS:
					breaks.addAll(
							generateAdBreaks(
									(ArrayList<LinkedTreeMap<String, Object>>)break_.getValue(), APSVASTConfigurationOptions.APSVASTNonLinear, template));
					break;

				default:
					break;
			}

		}
		return breaks;
	}

	@SuppressWarnings("Convert2streamapi")
	public static ArrayList<APSVastAdBreak> generateAdBreaks(ArrayList<LinkedTreeMap<String, Object>> definitions, APSVASTConfigurationOptions type, APSVastAdBreak template) {
		ArrayList<APSVastAdBreak> breaks = new ArrayList<APSVastAdBreak>();
		for (Object def: definitions) {
			APSVastAdBreak adBreak = copyAdBreak(template);
			LinkedTreeMap<String, Object> definition = (LinkedTreeMap<String, Object>) def;
			if (definition.get("metadata") != null) {
				// The definition's metadata is copied into a new HashMap, so puts on the break
				// never reach the parsed tree.
				adBreak.metadata = new HashMap<String, Object>((LinkedTreeMap<String, Object>)definition.get("metadata"));
			}
			adBreak.sources.addAll((ArrayList<String>)definition.get("urls"));
			adBreak.type = type;
			// Pre- and post-content breaks have a fixed place and read no offset. Mid-content and
			// nonlinear breaks take their start point from "offset", and are marked dynamic when
			// it is absent.
			if (type != APSVASTConfigurationOptions.APSVASTPreContent && type != APSVASTConfigurationOptions.APSVASTPostContent) {
				String adOffset = (String) definition.get("offset");
				adBreak.isDynamicAdBreak = (adOffset == null);
				adBreak.adOffset = adOffset;
				adBreak.startPoint = APSVASTXMLNode.secondsFrom(adOffset);
			}
			// Configured breaks always allow multiple ads and follow wrappers, whatever the
			// template holds.
			adBreak.allowMultipleAds = true;
			adBreak.followWrappers = true;

			// Runs last, so keys in the definition override the template values copied above.
			adBreak.configureFromDictionary(definition);
			breaks.add(adBreak);
		}
		return breaks;
	}

	@Override
	public void onPreload() {
		if (this.ads != null && this.buffet != null && (this.ads.size() > 0 || this.buffet.size() > 0)) {
			this.updateState(APSMediaEventState.APSMediaEventStatePreloaded);
		} else {
			if (this.sources == null) {
				APSMediaPlayer.getInstance().log("AdBreak configured with null sources.");
				this.updateState(APSMediaEventState.APSMediaEventStateFailed);
				return;
			}

			ArrayList<APSVASTInLineNode> pod = new ArrayList<APSVASTInLineNode>();
			ArrayList<APSVASTInLineNode> buffet = new ArrayList<APSVASTInLineNode>();

			int counter = 0;
			for (Object src: this.sources) {
				// A null wrapper list turns off wrapper following in adsForRootWithWrappers. A
				// fresh list per source keeps one source's wrapper chain out of the next.
				ArrayList<APSVASTWrapperNode> wrappers = null;
				if (this.followWrappers) {
					wrappers = new ArrayList<APSVASTWrapperNode>();
				}
				if ( 	src instanceof String) {
					APSMediaPlayer.getInstance().log("Loading VAST from URL: " + ((String) src));
					// The URL path can return null when the fetched document's root has no
					// children or has a "head" child, so the null check is needed here; the
					// root-node path never returns null.
					HashMap<String, ArrayList<APSVASTInLineNode>> result = this.adsForURLWithWrappers((String) src, wrappers, counter);
					if (result != null) {
						if (result.get("pod") != null) {
							pod.addAll(result.get("pod"));
						}
						if (result.get("buffet") != null) {
							buffet.addAll(result.get("buffet"));
						}
					}
				} else if (	src instanceof APSVASTRootNode) {
					HashMap<String, ArrayList<APSVASTInLineNode>> result = this.adsForRootWithWrappers((APSVASTRootNode) src, wrappers, counter, null);
					if (result.get("pod") != null) {
						pod.addAll(result.get("pod"));
					}
					if (result.get("buffet") != null) {
						buffet.addAll(result.get("buffet"));
					}
				}
				// The counter is stamped onto each inline node as sourceIndex and later shows up
				// as "source_index" unit metadata.
				counter += 1;
			}

			// Only the pod decides success. A break whose ads all landed in the buffet still
			// fails.
			if (pod.size() > 0) {
				APSMediaPlayer.getInstance().log("Retrieved " + pod.size() + " ads");
				// Example with allowMultipleAds false and three ads in the pod. Selecting first
				// keeps pod[0]. Random keeps one of the three. Dropping tracks error 1003 and
				// returns without storing ads or changing state.
				if (!this.allowMultipleAds && pod.size() > 1) {
					switch (this.multipleAdsConflictsPolicy) {
						case APSResolvMultipleAdsConflictsByDropping:
							this.trackErrorWithCode(1003, "adbreak does not allow multiple ads");
							return;

						case APSResolvMultipleAdsConflictsBySelectingFirst:
							pod = new ArrayList<APSVASTInLineNode>(Collections.singletonList(pod.get(0)));
							break;

						case APSResolvMultipleAdsConflictsBySelectingRandom:
							Random rand = new Random();
							int idx = rand.nextInt(pod.size());
							pod = new ArrayList<APSVASTInLineNode>(Collections.singletonList(pod.get(idx)));
							break;

						default: break;
					}
				}

				APSMediaPlayer.getInstance().log("Ads after applying multiple ads policy: " + pod.size());

				this.ads = pod;
				this.buffet = buffet;

				// The fetches above block, so the break may have been unloaded meanwhile. In that
				// case it cleans up through onUnload instead of reporting preloaded.
				if (this.getState() == APSMediaEventState.APSMediaEventStateUnloaded) {
					APSMediaPlayer.getInstance().log("AdBreak was unloaded before preloaded finished.");
					this.onUnload();
					return;
				}

				this.updateState(APSMediaEventState.APSMediaEventStatePreloaded);
			} else {
				this.updateState(APSMediaEventState.APSMediaEventStateFailed);
			}
		}
	}

	@Override
	public void onUpdate() {
		//ignore
	}

	@Override
	public void onTrigger() {
		if (this.type != APSVASTConfigurationOptions.APSVASTPreContent &&
			this.type != APSVASTConfigurationOptions.APSVASTPostContent  &&
			this.type != APSVASTConfigurationOptions.APSVASTMidContent )
		{
			// Only pod ads feed overlays; the buffet is not used for nonlinear breaks.
			ArrayList<APSMediaOverlay> overlays = this.overlaysForNonlinearsInInlineNodes(this.ads);
			if (overlays != null && overlays.size() > 0) {
				for (APSMediaOverlay o : overlays) {
					// An overlay still unspecified here found no "position" in its AdParameters,
					// so it takes the break's bannerPosition.
					if (o.position == APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified) {
						o.position = this.bannerPosition;
					}
					o.repeatAfter = this.repeatAfter;
					// Each overlay starts at this break's start point and repeats on the break's
					// repeatAfter.
					o.setStartPoint(String.valueOf(this.startPoint()));
				}
				APSMediaPlayer.getInstance().log("Inserting " + overlays.size() + " overlay(s)");
				// breakStart URLs are appended to the first overlay's "launch" tracking and
				// breakEnd URLs to the last overlay's "finish" tracking.
				this.setAdBreakTrackingForArray(overlays);
				for (APSMediaOverlay o : overlays) {
					// Position is found by indexOf, so with three overlays the values are 1, 2 and
					// 3, each paired with a total of 3.
					o.metadata.put(kAPSMetadataCurrentAdBreakIndex, overlays.indexOf(o) + 1);
					o.metadata.put(kAPSMetadataTotalAdBreakAds, overlays.size());
					o.metadata.put(kAPSMetadataCurrentAdBreakOffset, this.adOffset);
					o.metadata.put("aps_meta_type", "overlays.");
				}
				APSMediaPlayer.getInstance().addOverlays(overlays);
			} else {
				APSMediaPlayer.getInstance().log("AdBreak does not contain any valid units");
				this.trackErrorWithCode(1006, "AdBreak does not contain any valid units");
				this.updateState(APSMediaEventState.APSMediaEventStateFailed);
			}
		} else {
			// The buffet units are built first, then passed to every pod unit as its fallback
			// list. Example: two pod ads and one buffet ad give two returned units, each holding a
			// one-element buffet.
			ArrayList<APSMediaUnit> units =
					this.unitsForLinearsInInlineNodesWithBuffet(this.ads, this.unitsForLinearsInInlineNodesWithBuffet(this.buffet, null));
			if (units != null && units.size() > 0) {
				this.setAdBreakTrackingForArray(units);
				for (APSMediaUnit u : units) {
					if (this.metadata != null) {
						// Break metadata goes in first, so the ad-break keys written next
						// overwrite any keys of the same name.
						u.metadata.putAll(this.metadata);
					}
					u.metadata.put(kAPSMetadataCurrentAdBreakIndex, units.indexOf(u) + 1);
					u.metadata.put(kAPSMetadataTotalAdBreakAds, units.size());
					if (this.type == APSVASTConfigurationOptions.APSVASTPreContent) {
						u.metadata.put("aps_meta_type", APSVastPrerollUnit);
						// Offset is 0 for pre-content, the player's current playback time for
						// mid-content, and Integer.MAX_VALUE for post-content.
						u.metadata.put(kAPSMetadataCurrentAdBreakOffset, 0);
					} else if (this.type == APSVASTConfigurationOptions.APSVASTMidContent) {
						u.metadata.put("aps_meta_type", APSVastMidrollUnit);
						u.metadata.put(kAPSMetadataCurrentAdBreakOffset, APSMediaPlayer.getInstance().currentPlaybackTime());
					} else if (this.type == APSVASTConfigurationOptions.APSVASTPostContent) {
						u.metadata.put("aps_meta_type", APSVastPostrollUnit);
						u.metadata.put(kAPSMetadataCurrentAdBreakOffset, Integer.MAX_VALUE);
					}

					// The back reference lets onUnload find exactly the units this break inserted.
					u.sourceAdBreak = this;
				}
				APSMediaPlayer.getInstance().log("Inserting " + units.size() + " units");
				if (this.type == APSVASTConfigurationOptions.APSVASTMidContent) {
					APSMediaUnit u = APSMediaPlayer.getInstance().currentUnit();
					// A mid-content break needs a current unit to return to. Without one the break
					// fails before inserting anything.
					if (u == null) {
						this.updateState(APSMediaEventState.APSMediaEventStateFailed);
						return;
					} else {
						// Flags the interrupted unit to autoplay when it is reached again after
						// the ads.
						u.shouldAutoplay = true;
					}

					// drop the current unit's overlays and events that are already behind the ad break
					if (u._overlays != null) {
						Iterator<APSMediaOverlay> iter = u._overlays.iterator();
						while (iter.hasNext()) {
							APSMediaOverlay o = iter.next();
							// Overlays of type "media-route-button" survive whatever their start
							// point; type must be non-null for this check.
							if (o.startPoint() <= this.startPoint() && !o.type.equals("media-route-button")) {
								iter.remove();
							}
						}
					}
					if (u._events != null) {
						Iterator<APSMediaEvent> iter = u._events.iterator();
						while (iter.hasNext()) {
							APSMediaEvent o = iter.next();
							if (o.startPoint() <= this.startPoint()) {
								iter.remove();
							}
						}
					}
					// Ads first, then the interrupted unit, so the content follows the ads.
					ArrayList<APSMediaUnit> unitsThenCurrent = new ArrayList<APSMediaUnit>(units);
					unitsThenCurrent.add(u);
					// A replayable current unit is replaced by the list; otherwise the list, which
					// also contains the current unit, is inserted.
					if (u.canReplay) {

						APSMediaPlayer.getInstance().replaceCurrentUnitWithUnits(unitsThenCurrent);
					} else {
						APSMediaPlayer.getInstance().insertMediaUnits(unitsThenCurrent);
					}
				} else {
					APSMediaPlayer.getInstance().insertMediaUnits(units);
				}
			} else {
				APSMediaPlayer.getInstance().log("AdBreak does not contain any valid units");
				this.trackErrorWithCode(1006, "AdBreak does not contain any valid units");
				this.updateState(APSMediaEventState.APSMediaEventStateFailed);
				return;
			}
		}
		// If the break was unloaded while units were being built, onUnload removes the units just
		// inserted, since each carries sourceAdBreak.
		if (this.getState() == APSMediaEventState.APSMediaEventStateUnloaded) {
			APSMediaPlayer.getInstance().log("AdBreak was unloaded before trigger finished.");
			this.onUnload();
			return;
		}

		// Linear breaks step the player so the inserted units begin; nonlinear breaks leave
		// playback where it is.
		if (this.type != APSVASTConfigurationOptions.APSVASTNonLinear) {
			APSMediaPlayer.getInstance().step();
		}
	}

	@Override
	public void onUnload() {
		ArrayList<APSMediaEvent> playlist = new ArrayList<APSMediaEvent>(APSMediaPlayer.getInstance().getPlaylist());
		ArrayList<APSMediaEvent> toRemove = new ArrayList<APSMediaEvent>();
		for (APSMediaEvent e: playlist) {
			if (e instanceof APSMediaUnit) {
				APSMediaUnit unit = (APSMediaUnit) e;
				if (unit.sourceAdBreak == this) {
					if (this.generatedUnits == null) {
						this.generatedUnits = new ArrayList<APSMediaUnit>();
					}
					this.generatedUnits.add(unit);
					toRemove.add(e);
				}
			}
		}
		APSMediaPlayer.getInstance().removeMediaUnits(toRemove);
	}



	// Every key is optional, and a missing key leaves the current value in place. Casts assume
	// Gson's types: numbers as Double, strings as String, booleans as Boolean. A value of another
	// type throws ClassCastException. Always returns true.
	public boolean configureFromDictionary(Map<String, Object> dict) {
		if (dict.get("afterBannerTapped") != null) {
			String item = (String) dict.get("afterBannerTapped");
			// Unknown values leave afterBannerTapped unchanged.
			switch (item) {
				case "doNothing":
					this.afterBannerTapped = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
					break;
				case "closeOverlay":
					this.afterBannerTapped = APSMediaBuilder.APSWebviewDismissedAction.APSHideOverlayOnWebviewDismiss;
					break;

				case "skipUnit":
					this.afterBannerTapped = APSMediaBuilder.APSWebviewDismissedAction.APSSkipUnitOnWebviewDismiss;
					break;

				default:
					break;
			}
		}

		if (dict.get("afterVideoAdTapped") != null) {
			String item = (String) dict.get("afterVideoAdTapped");
			// Only "doNothing" and "skipUnit" are honoured for video ads; "closeOverlay" and
			// anything else leave the value unchanged.
			if (item.equals("doNothing")) {
				this.afterVideoAdTapped = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
			} else if (item.equals("skipUnit")) {
				this.afterVideoAdTapped = APSMediaBuilder.APSWebviewDismissedAction.APSSkipUnitOnWebviewDismiss;
			}
		}

		if (dict.get("videoMimeTypes") != null) {
			// Takes the parsed list itself rather than a copy.
			this.preferredVideoMimeTypes = (ArrayList<String>)dict.get("videoMimeTypes");
		}

		LinkedTreeMap<String, Object> controls = (LinkedTreeMap<String, Object>)dict.get("controls");
		if (controls != null) {
			String position = (String) controls.get("position");
			if (position != null) {
				switch (position) {
					case "top":
						this.controlsDisplayForAds = APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayTop;
						break;
					case "bottom":
						this.controlsDisplayForAds = APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayBottom;
						break;
					// Any other string, such as "none", hides the controls. The display is changed
					// only when "position" is given.
					default:
						this.controlsDisplayForAds = APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayNone;
						break;
				}
			}

			this.controlsParametersForAds =
					APSMediaBuilder.controlsParametersFromDictionary(new HashMap<String, Object>(controls));
		} else {
			// Without a "controls" map the parameters are rebuilt from an empty map, which
			// replaces whatever the template supplied.
			this.controlsParametersForAds =
					APSMediaBuilder.controlsParametersFromDictionary(new HashMap<String, Object>());
		}

		if (dict.get("defaultAdBreakPositions") != null) {
			this.defaultAdBreakPositions = (ArrayList)dict.get("defaultAdBreakPositions");
		}

		// "all" selects all, "first" selects first, and any other string, for example "none",
		// selects drop.
		String fallbackPolicy = (String)dict.get("adPodFallback");
		if (fallbackPolicy != null) {
			this.adPodFallbackStrategy = fallbackPolicy.equals("all") ? APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackSelectAll :
										fallbackPolicy.equals("first") ? APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackSelectFirst :
										APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackDrop;
		}

		String conflictPolicy = (String)dict.get("multiAdConflictPolicy");
		if (conflictPolicy != null) {
			// "first" and "random" map directly; any other string means dropping.
			this.multipleAdsConflictsPolicy = conflictPolicy.equals("first") ? APSMediaBuilder.APSResolvMultipleAdsConflictsBy.APSResolvMultipleAdsConflictsBySelectingFirst :
											conflictPolicy.equals("random") ? APSMediaBuilder.APSResolvMultipleAdsConflictsBy.APSResolvMultipleAdsConflictsBySelectingRandom :
											APSMediaBuilder.APSResolvMultipleAdsConflictsBy.APSResolvMultipleAdsConflictsByDropping;
		}

		if (dict.get("requestUserAgent") != null) {
			this.userAgent = (String)dict.get("requestUserAgent");
		}

		LinkedTreeMap<String, Object> icons = (LinkedTreeMap<String, Object>)dict.get("icons");
		if (icons != null) {
			if (icons.get("height") != null) {
				// Truncated to an int before being stored, so 12.7 becomes 12.0.
				this.defaultIconHeightPercentage = ((Double)icons.get("height")).intValue();
			}
			if (icons.get("fadeIn") != null) {
				this.iconFadeInDuration = ((Double)icons.get("fadeIn")).floatValue();
			}
		}

		LinkedTreeMap<String, Object> skipButton = (LinkedTreeMap<String, Object>)dict.get("skipButton");
		if (skipButton != null) {

			if (skipButton.get("position") != null) {
				this.skipButtonPosition = APSMediaBuilder.positionFromString((String)skipButton.get("position"));
			}
			if (skipButton.get("defaultOffset") != null) {
				String offset = (String)skipButton.get("defaultOffset");
				// Must be a string holding an integer, so "5" gives 5. A JSON number fails the
				// String cast.
				this.defaultSkipOffset = Integer.valueOf(offset);
			}
			if (skipButton.get("text") != null) {
				this.skipButtonText = (String)skipButton.get("text");
			}
			if (skipButton.get("textColor") != null) {
				this.skipButtonTextColor = (String)skipButton.get("textColor");
			}
			if (skipButton.get("padding") != null) {
				// Padding may be a string or a number; values of other types are ignored.
				if (skipButton.get("padding") instanceof String) {
					String padding = (String) skipButton.get("padding");
					this.skipButtonPadding = Integer.parseInt(padding);
				} else if (skipButton.get("padding") instanceof Double) {
					this.skipButtonPadding = ((Double)skipButton.get("padding")).intValue();
				}
			}
			if (skipButton.get("width") != null) {
				this.skipButtonWidth = (String)skipButton.get("width");
			}
			if (skipButton.get("height") != null) {
				this.skipButtonHeight = (String)skipButton.get("height");
			}

			if (skipButton.get("backgroundColor") != null) {
				this.skipButtonBackgroundColor = (String) skipButton.get("backgroundColor");
			}

			LinkedTreeMap<String, Object> border = (LinkedTreeMap<String, Object>) skipButton.get("border");
			if (border != null) {
				if (border.get("color") != null) {
					this.skipButtonBorderColor = (String) border.get("color");
				}
				if (border.get("radius") != null) {
					if (border.get("radius") instanceof String) {
						String radius = (String) border.get("radius");
						this.skipButtonBorderRadius = Integer.parseInt(radius);
					} else if (border.get("radius") instanceof Double) {
						this.skipButtonBorderRadius = ((Double)border.get("radius")).intValue();
					}
				}
			}

			LinkedTreeMap<String, Object> progress = (LinkedTreeMap<String, Object>)skipButton.get("progress");
			if (progress != null) {
				// "left" and "right" map directly; any other string hides the progress indicator.
				String pos = (String)progress.get("position");
				if (pos != null) {
					this.skipButtonProgressPosition =
						pos.equals("left") ? APSMediaPlayerSkipOverlayController.APSSkipOverlayProgressPosition.kAPSSkipOverlayProgressPositionLeft :
								pos.equals("right") ? APSMediaPlayerSkipOverlayController.APSSkipOverlayProgressPosition.kAPSSkipOverlayProgressPositionRight :
										APSMediaPlayerSkipOverlayController.APSSkipOverlayProgressPosition.kAPSSkipOverlayProgressPositionHidden;
				}
				if (progress.get("circleColor") != null) {
					this.skipButtonProgressCircleColor = (String)progress.get("circleColor");
				}
				if (progress.get("trackColor") != null) {
					this.skipButtonProgressCircleTrackColor = (String)progress.get("trackColor");
				}
				if (progress.get("textColor") != null) {
					this.skipButtonProgressCircleTextColor = (String)progress.get("textColor");
				}
			}

		}

		LinkedTreeMap<String, Object> countdown = (LinkedTreeMap<String, Object>)dict.get("countdown");
		if (countdown != null) {
			if (countdown.get("show") != null) {
				// Must be a JSON boolean; unboxing a non-Boolean throws.
				this.showCountdown = (boolean)countdown.get("show");
			}
			if (countdown.get("position") != null) {
				this.countdownPosition = APSMediaBuilder.positionFromString((String)countdown.get("position"));
			}
			if (countdown.get("text") != null) {
				this.countdownText = (String)countdown.get("text");
			}
			if (countdown.get("width") != null) {
				this.countdownWidth = (String)countdown.get("width");
			}
			if (countdown.get("height") != null) {
				this.countdownHeight = (String)countdown.get("height");
			}
			if (countdown.get("font") != null) {
				this.countdownFont = (String)countdown.get("font");
			}
			if (countdown.get("size") != null) {
				this.countdownSize = (String)countdown.get("size");
			}
			if (countdown.get("color") != null) {
				this.countdownColor = (String)countdown.get("color");
			}
		}

		LinkedTreeMap<String, Object> banners = (LinkedTreeMap<String, Object>)dict.get("banners");
		if (banners != null) {
			// Both maxWidth and maxHeight must be present; either one alone is ignored.
			if (banners.get("maxWidth") != null && banners.get("maxHeight") != null) {
				this.bannerMaxSizeWidth = ((Double) banners.get("maxWidth")).intValue();
				this.bannerMaxSizeHeight = ((Double) banners.get("maxHeight")).intValue();
			}
			if (banners.get("stretchToMax") != null) {
				this.stretchBannersToMaxSize = (boolean) banners.get("stretchToMax");
			}
			if (banners.get("position") != null) {
				this.bannerPosition = APSMediaBuilder.positionFromString((String)banners.get("position"));
			}
			if (banners.get("fadeIn") != null) {
				this.bannerFadeInDuration = ((Double) banners.get("fadeIn")).floatValue();
			}
			if (banners.get("defaultDuration") != null) {
				this.defaultBannerAdBreakDuration = ((Double) banners.get("defaultDuration")).intValue();
			}
			if (banners.get("skipOffset") != null) {
				this.bannerSkipOffset = ((Double) banners.get("skipOffset")).intValue();
			}

			LinkedTreeMap<String, Object> close = (LinkedTreeMap<String, Object>)banners.get("closeButton");
			if (close != null) {
				if (close.get("image") != null) {
					final String url = (String) close.get("image");
					try {
						// get() blocks this thread until the download completes. Any failure, or a
						// null bitmap, keeps the current image.
						Bitmap bitmap = new GetImageAsync().execute(url).get();
						if (bitmap != null) {
							this.bannerCloseButtonImage = bitmap;
						}
					} catch (Exception e) {
						//ignore
					}
				}
				if (close.get("size") != null) {
					this.bannerCloseButtonSize = ((Double) close.get("size")).intValue();
				}
				if (close.get("backgroundColor") != null) {
					this.bannerCloseButtonBackgroundColor = (String) close.get("backgroundColor");
				}
				if (close.get("xColor") != null) {
					this.bannerCloseButtonXColor = (String) close.get("xColor");
				}
				if (close.get("progressColor") != null) {
					this.bannerCloseButtonProgressColor = (String) close.get("progressColor");
				}
				if (close.get("trackColor") != null) {
					this.bannerCloseButtonTrackColor = (String) close.get("trackColor");
				}
				// Both offsets must be present and given as integer strings; one alone is ignored.
				if (close.get("offsetX") != null && close.get("offsetY") != null) {
					this.bannerCloseButtonOffsetX = Integer.parseInt((String)close.get("offsetX"));
					this.bannerCloseButtonOffsetY = Integer.parseInt((String)close.get("offsetY"));
				}
				if (close.get("initialAlpha") != null) {
					this.bannerCloseButtonInitialAlpha = ((Double) close.get("initialAlpha")).floatValue();
				}
				if (close.get("finalAlpha") != null) {
					this.bannerCloseButtonFinalAlpha = ((Double) close.get("finalAlpha")).floatValue();
				}

				if (close.get("show") != null) {
					this.showBannerCloseButton = (boolean) close.get("show");
				}
				// Applied after banners.skipOffset, so this value wins when both are set.
				if (close.get("activationOffset") != null) {
					this.bannerSkipOffset = ((Double) close.get("activationOffset")).intValue();
				}
			}
		}
		return true;
	}

	// Expands macros in the tag URL, fetches it, and parses the body through
	// adsForDatawithWrappers. Failures before parsing give an empty map, which the caller merges
	// as nothing.
	public HashMap<String, ArrayList<APSVASTInLineNode>> adsForURLWithWrappers(String url, ArrayList<APSVASTWrapperNode> wrappers, int sourceIndex) {
		if (this.userAgent != null) {
			// http.agent is a JVM-wide system property, so the agent stays in effect for later
			// requests in the process, not only this one.
			System.setProperty("http.agent", this.userAgent);
		}
		// nextInt() can be negative and % keeps the sign, so the value lies between -99999999 and
		// 99999999; for example -123456789 becomes -23456789.
		String replacedUrl = url.replace("[CACHEBUSTING]", String.valueOf(new Random().nextInt() % 100000000));
		// %RANDOM% becomes the current Unix time in seconds.
		replacedUrl = replacedUrl.replace("%RANDOM%", String.valueOf(System.currentTimeMillis() / 1000));
		String advertisingId = APSMediaPlayer.getInstance().advertisingIdentifier;
		// %PPID% becomes the advertising identifier, or the current Unix seconds when none is set.
		replacedUrl = replacedUrl.replace( "%PPID%", advertisingId != null ? advertisingId : String.valueOf(System.currentTimeMillis() / 1000));
		// "^" is replaced by its percent-encoding %5E before the URL is built.
		replacedUrl = replacedUrl.replace("^", "%5E");

        APSMediaPlayer.getInstance().log("replaced VAST url with: " + replacedUrl);
		URL vastUrl;
		try {
			vastUrl = new URL(replacedUrl);
		} catch (MalformedURLException e) {
			return new HashMap<String, ArrayList<APSVASTInLineNode>>();
		}
		String xmlData;
		try {
			// get() blocks until the fetch task finishes; interruption or a task failure gives an
			// empty map.
			xmlData = new APSMediaBuilder.getDataAsync().execute(vastUrl).get();
		} catch (InterruptedException e) {
			return new HashMap<String, ArrayList<APSVASTInLineNode>>();
		} catch (ExecutionException e) {
			return new HashMap<String, ArrayList<APSVASTInLineNode>>();
		}
		// The expanded URL is passed on, so inline nodes record the address that was actually
		// requested.
		return this.adsForDatawithWrappers(xmlData, wrappers, sourceIndex, replacedUrl);
	}

	// A document that cannot be parsed gives an empty map. A root with no children, or one with a
	// "head" child, gives null instead. Callers must handle both.
	public HashMap<String, ArrayList<APSVASTInLineNode>> adsForDatawithWrappers(String data, ArrayList<APSVASTWrapperNode> wrappers, int sourceIndex, String sourceUrl) {
		Document doc = null;
		try {
			SAXBuilder parser = new SAXBuilder();
			doc = parser.build(new StringReader(data));
		} catch (JDOMException | IOException e) {
			// ignore
		}
		if (doc == null) {
			return new HashMap<String, ArrayList<APSVASTInLineNode>>();
		}
		Element rootElement = doc.getRootElement();


		if (rootElement != null) {
			APSVASTRootNode root = new APSVASTRootNode();
			root.initWithElement(rootElement);
			if (root.childrenNames().size() == 0 || root.firstChildNamed("head") != null) {
				return null;
			}
			return this.adsForRootWithWrappers(root, wrappers, sourceIndex, sourceUrl);
		}
		return new HashMap<String, ArrayList<APSVASTInLineNode>>();
	}

	// Uses the fallback strategy to choose the pod, then walks every ad in the document. Inline
	// ads outside the pod go to the buffet. Wrapper ads are followed recursively and their results
	// merged. If the pod is empty, both keys map to null and no buffet ads are collected.
	public HashMap<String, ArrayList<APSVASTInLineNode>> adsForRootWithWrappers(APSVASTRootNode root, ArrayList<APSVASTWrapperNode> wrappers, int sourceIndex, String sourceUrl) {
		ArrayList<Object> allAds = root.allAds();
		ArrayList<Object> pod = root.getAdsWithFallback(this.adPodFallbackStrategy);
		HashMap<String, ArrayList<APSVASTInLineNode>> result = new HashMap<String, ArrayList<APSVASTInLineNode>>();
		if (pod.size() != 0) {
			result.put("pod", new ArrayList<APSVASTInLineNode>());
			result.put("buffet", new ArrayList<APSVASTInLineNode>());
			for (APSVASTAdNode a: (ArrayList<APSVASTAdNode>)(ArrayList) allAds) {
				if (a.getInline() != null) {
					APSVASTInLineNode i = a.getInline();
					// Stamps the origin onto each inline node; a missing ad id becomes "", so the
					// "ad_id" metadata is never null.
					i.sourceIndex = sourceIndex;
					i.sourceUrl = sourceUrl;
					i.adId = a.attributes.get("id");
					if (i.adId == null) {
						i.adId = "";
					}
					if (wrappers != null) {
						for (APSVASTWrapperNode w : wrappers) {
							// wrappers runs from outermost to innermost, because each recursion
							// appends its own wrapper. For a chain A to B to inline, the list is
							// [A, B].
							i.aggregateWithWrapper(w);
						}
					}

					if (pod.contains(a)) {
						result.get("pod").add(i);
					} else {
						result.get("buffet").add(i);
					}
				} else if (a.getWrapper() != null && wrappers != null) {
					// Copies the list before appending, so sibling wrapper ads at the same level
					// do not see each other's entries.
					ArrayList<APSVASTWrapperNode> lastWrappers = new ArrayList<APSVASTWrapperNode>(wrappers);
					lastWrappers.add(a.getWrapper());
                    // The wrapped document's own pod and buffet split decides where its ads land,
                    // whether or not this wrapper ad was in the outer pod.
                    HashMap<String, ArrayList<APSVASTInLineNode>> wrapperResult = this.adsForURLWithWrappers(a.getWrapper().nextURL(), lastWrappers, sourceIndex);
					if (wrapperResult != null) {
						if (wrapperResult.get("pod") != null) {
							result.get("pod").addAll(wrapperResult.get("pod"));
						}
						if (wrapperResult.get("buffet") != null) {
							result.get("buffet").addAll(wrapperResult.get("buffet"));
						}
					}
				} else if (root.firstChildNamed("Error") != null) {
					APSMediaPlayer.getInstance().trackforEvent(a.urlsForChildrenNamed("Error"),"No ad available", APSMediaTrackingEvents.MediaEventType.ERROR);
				}
			}
			return result;
		} else {
			// The keys hold null rather than being absent; every caller checks get() for null
			// before merging.
			result.put("pod", null);
			result.put("buffet", null);
			return result;
		}
	}

	// Makes at most one overlay per creative with NonLinearAds. Types are tried in the order html,
	// iframe, script, image, and the first type with a fitting node wins. A node fits if it is
	// scalable or within the banner maximum size. Among fitting nodes, the one whose
	// width-to-height ratio is closest to the maximum's is kept.
	public ArrayList<APSMediaOverlay> overlaysForNonlinearsInInlineNodes(ArrayList<APSVASTInLineNode> inNodes) {
		ArrayList<APSMediaOverlay> result = new ArrayList<APSMediaOverlay>();
		for (APSVASTInLineNode i: inNodes) {
			for (APSVASTCreativeNode c: (ArrayList<APSVASTCreativeNode>) (ArrayList)i.creatives()) {
				APSVASTNonLinearAdsNode nonlinears = c.getNonlinearAds();
				if (nonlinears != null) {
					HashMap<String, ArrayList<APSVASTNonLinearNode>> byTypes = nonlinears.nonLinearsByType();
					ArrayList<Object> orderedTypes = new ArrayList<Object>(Arrays.asList("html", "iframe", "script", "image"));
					APSVASTNonLinearNode bestFit = null;
					String selectedType = null;
					// This holds the ratio of the best node so far, not a difference. Starting at
					// Integer.MAX_VALUE makes the first fitting node always win.
					float bestRatioDiff = Integer.MAX_VALUE;
					int maxW = this.bannerMaxSizeWidth;
					int maxH = this.bannerMaxSizeHeight;
					float ratio = (float) this.bannerMaxSizeWidth / this.bannerMaxSizeHeight;
					for (int j = 0; j != orderedTypes.size(); ++j) {
						selectedType = (String) orderedTypes.get(j);
						ArrayList<APSVASTNonLinearNode> nodesForType = (ArrayList<APSVASTNonLinearNode>) byTypes.get(selectedType);
						if (nodesForType != null) {
							for (APSVASTNonLinearNode n: nodesForType) {
								if (n.attributes.get("width") != null)
									maxW = Integer.parseInt(n.attributes.get("width"));
								if (n.attributes.get("height") != null)
									maxH = Integer.parseInt(n.attributes.get("height"));
								boolean scalable = n.attributes.get("scalable") != null && !n.attributes.get("scalable").equals("no");
								if (scalable || maxH <= this.bannerMaxSizeHeight && maxW <= this.bannerMaxSizeWidth) {
									// Example with a 320x50 maximum, ratio 6.4: a 300x50 node
									// (6.0) is taken first. A later 320x50 node (6.4) then gives 0
									// <= 0.4 and replaces it. Ties go to the later node.
									float dimRatio = (float) maxW / maxH;
									if (Math.abs(ratio - dimRatio) <=
											Math.abs(ratio - bestRatioDiff)) {
										bestFit = n;
										bestRatioDiff = dimRatio;
									}
								}
							}
						}
						if (bestFit != null) {
							break;
						}
					}
					if (bestFit != null) {
						APSMediaOverlay o = new APSMediaOverlay();
						o.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified;
						int width = this.bannerMaxSizeWidth;
						int height = this.bannerMaxSizeHeight;
						if (bestFit.attributes.get("width") != null) {
							width = Integer.parseInt(bestFit.attributes.get("width"));
						}
						if (bestFit.attributes.get("height") != null) {
							height = Integer.parseInt(bestFit.attributes.get("height"));
						}
						// Stretching uses the maximum size outright; otherwise each side is
						// clamped. A scalable 300x250 node with a 320x50 maximum gives 300x50.
						o.width = String.valueOf((int)Math.floor(this.stretchBannersToMaxSize ? this.bannerMaxSizeWidth : Math.min(width, this.bannerMaxSizeWidth)));
						o.height = String.valueOf((int)Math.floor(this.stretchBannersToMaxSize ? this.bannerMaxSizeHeight : Math.min(height, this.bannerMaxSizeHeight)));

						HashMap<String, Object> params;
						try {
							Gson gson = new Gson();
							// AdParameters text is read as JSON. A missing child, bad JSON or a
							// non-string position throws, and the catch resets params to an empty
							// map so "closable" defaults to true. If parsing yields null, the
							// close button is not configured below.
							params = gson.fromJson(bestFit.firstChildNamed("AdParameters").value, HashMap.class);
							if (params != null) {
								if (params.get("xPosition") != null) {
									o.absoluteOffsetX = (String) params.get("xPosition");
								}
								if (params.get("yPosition") != null) {
									o.absoluteOffsetY = (String) params.get("yPosition");
								}
								if (params.get("position") != null) {
									o.position = APSMediaBuilder.positionFromString((String)params.get("position"));
								}
							}
						} catch (Exception e) {
							params = new HashMap<String, Object>();
						}
						HashMap<String, ArrayList<String>> overlayTrackingURLs = new HashMap<String, ArrayList<String>>();
						HashMap<String, ArrayList<String>> trackingURLsByType = bestFit.trackingURLsByType();
						if (trackingURLsByType != null) {
							overlayTrackingURLs.putAll(trackingURLsByType);
						}
						// The inline ad's impression URLs travel with the nonlinear's own tracking
						// events under "impression".
						ArrayList<String> impressionURLs = i.impressionURLs();
						if (impressionURLs != null) {
							overlayTrackingURLs.put("impression", impressionURLs);
						}
						o.trackingURLs = overlayTrackingURLs;
						o.parameters = new HashMap<String, Object>();
 						// Error URLs for code 502 are attached as "errorTracking" on image and
 						// built-in HTML overlays.
 						ArrayList<String> errorURLs = i.errorURLsWithCode(502);



						if (selectedType != null) {
							if (selectedType.equals("image")) {
								o.type = "com.minevel.mp.overlays.image";
								o.parameters.put("url", bestFit.imageResource());
								o.parameters.put("dismissAction", this.afterBannerTapped);
								if (bestFit.clickThrough() != null) {
									o.parameters.put("clickThrough", bestFit.clickThrough());
								}
								if (bestFit.clickTrackingURLs() != null) {
									o.parameters.put("clickTracking", bestFit.clickTrackingURLs());
								}
								if (errorURLs != null) {
									o.parameters.put("errorTracking", errorURLs);
								}
							} else if (Arrays.asList("html", "iframe", "script").contains(selectedType)) {
								// The apiFramework attribute is upper-cased into the adapter type,
								// so "vpaid" becomes "com.minevel.mp.extensions.VPAID" and a
								// missing attribute becomes "NULL".
								String frameworkName = String.valueOf(bestFit.attributes.get("apiFramework")).toUpperCase(Locale.US);
								String adapterType = "com.minevel.mp.extensions." + frameworkName;
								Object adapter = APSMediaPlayer.getInstance().adapterForTypeInGroup(adapterType, "com.minevel.mp.frameworkextensions");
								if (adapter != null) {
									try {
										Class<?> adapterClass = adapter.getClass();
										// The adapter is called by reflection through a method
										// with this exact name and parameter list. Any failure is
										// swallowed, and the overlay then keeps no type.
										final Method configureOverlay = adapterClass.getMethod("configureOverlayfromNodeTypeErrorURLsAdParameters", APSMediaOverlay.class, APSVASTNonLinearNode.class, String.class, ArrayList.class, HashMap.class);
										configureOverlay.invoke(adapter, o, bestFit,selectedType,errorURLs, params);
									} catch (final Exception e) {
										// ignore
									}
								} else {
									// Without an adapter a built-in HTML overlay is used. Its
									// viewport is the node's declared size, not the clamped
									// overlay size.
									o.type = "com.minevel.mp.overlays.html";
									o.parameters.put("dismissAction", this.afterBannerTapped);
									o.parameters.put("viewportWidth", String.valueOf(width));
									o.parameters.put("viewportHeight", String.valueOf(height));
									switch (selectedType) {
										case "html":
											o.parameters.put("code", bestFit.htmlResource());
											break;
										case "iframe":
											o.parameters.put("iframe", bestFit.iframeResource());
											break;
										default:
											o.parameters.put("script", bestFit.scriptResource());
											break;
									}
									if (errorURLs != null) {
										o.parameters.put("errorTracking", errorURLs);
									}
								}
							}
						}

						// The close button is configured when enabled and AdParameters' "closable"
						// is absent or true. "closable" must be a JSON boolean. Otherwise the
						// overlay only gets "show" set to true.
						if (this.showBannerCloseButton && (params!= null && (params.get("closable") == null || (boolean)(params.get("closable")) == true))) {
							o.parameters.put("activationOffset", this.bannerSkipOffset);
							// The close button's tracking comes from the nonlinear's "close"
							// tracking events.
							ArrayList<String> closeUrl = o.trackingURLs.get("close");
							if (closeUrl != null) {
								o.parameters.put("tracking", closeUrl);
							}
							if (this.bannerCloseButtonImage != null) {
								o.parameters.put("image", this.bannerCloseButtonImage);
							}
							if (this.bannerCloseButtonBackgroundColor != null) {
								o.parameters.put("closeBackgroundColor", this.bannerCloseButtonBackgroundColor);
							}
							if (this.bannerCloseButtonXColor != null) {
								o.parameters.put("xColor", this.bannerCloseButtonXColor);
							}
							o.parameters.put("size", this.bannerCloseButtonSize);
							o.parameters.put("initialAlpha", this.bannerCloseButtonInitialAlpha);
							o.parameters.put("finalAlpha", this.bannerCloseButtonFinalAlpha);
							if (this.bannerCloseButtonProgressColor != null) {
								o.parameters.put("progressColor", this.bannerCloseButtonProgressColor);
							}
							if (this.bannerCloseButtonTrackColor != null) {
								o.parameters.put("trackColor", this.bannerCloseButtonTrackColor);
							}
							o.parameters.put("offsetX", this.bannerCloseButtonOffsetX);
							o.parameters.put("offsetY", this.bannerCloseButtonOffsetY);
						} else {
							o.parameters.put("show", true);
						}
						o.shouldBeRemoved = true;
						int dur = bestFit.durationFromAttributeNamed("minSuggestedDuration");
						if (dur == -1) {
							dur = this.defaultBannerAdBreakDuration;
						}
						// The end point is relative to the start, for example "+10" when
						// minSuggestedDuration is absent and the default duration is 10.
						o.setEndPoint("+" + dur);
						o.fadeInDuration = this.bannerFadeInDuration;
						result.add(o);
					} else {
						// Without a fitting nonlinear, the code-503 error URLs fire and this
						// creative yields no overlay.
						APSMediaPlayer.getInstance().trackforEvent(i.errorURLsWithCode(503), "could not select nonlinear", APSMediaTrackingEvents.MediaEventType.ERROR);
					}
				}
			}
		}
		return result;
	}

	// Turns each linear creative with a usable media file into a media unit carrying
	// click-through, countdown, icon and skip overlays and its tracking. An inline ad with a
	// Fallback extension instead yields placeholder units, one per such extension, and its
	// creatives are skipped.
	public ArrayList<APSMediaUnit> unitsForLinearsInInlineNodesWithBuffet(ArrayList<APSVASTInLineNode> nodes, ArrayList<APSMediaUnit> buffet) {
		ArrayList<APSMediaUnit> result = new ArrayList<APSMediaUnit>();

		for (APSVASTInLineNode i: nodes) {
			int sourceIndex = i.sourceIndex;
			String sourceUrl = i.sourceUrl;
			String adId = i.adId;
			boolean okToContinue = true;
			if (i.firstChildNamed("Extensions") != null) {
				ArrayList<APSVASTXMLNode> extensions = (ArrayList<APSVASTXMLNode>) (ArrayList) i.firstChildNamed("Extensions").childrenNamed("Extension");
				for (APSVASTXMLNode e : extensions) {
					// Only the exact text "true" counts as a fallback.
					if (e.firstChildNamed("Fallback") != null && e.firstChildNamed("Fallback").value.equals("true")) {
						APSMediaUnit u = new APSMediaUnit();
						// The placeholder has no media URL; the inline ad's impressions become its
						// "launch" tracking.
						u.url = null;
						u.trackingURLs = new HashMap<String, ArrayList<String>>();
						ArrayList<String> impressions = i.impressionURLs();
						if (impressions != null) {
							u.trackingURLs.put("launch", impressions);
						}
						u.debug = this.debugMode;
						result.add(u);
						okToContinue = false;
					}
				}
			}
			if (okToContinue) {
				for (APSVASTCreativeNode c : (ArrayList<APSVASTCreativeNode>) (ArrayList) i.creatives()) {
					APSVASTLinearNode linear = c.getLinear();
					if (linear == null) {
						continue;
					}
					// Media files are grouped by MIME type so the preferred-type list can be
					// checked in order.
					HashMap<String, ArrayList<APSVASTMediaFileNode>> mediaFilesByType = new HashMap<String, ArrayList<APSVASTMediaFileNode>>();
					if (linear.mediaFiles() != null) {
						for (APSVASTMediaFileNode f : (ArrayList<APSVASTMediaFileNode>) (ArrayList) linear.mediaFiles()) {
							ArrayList<APSVASTMediaFileNode> list = mediaFilesByType.get(f.type());
							if (list == null) {
								list = new ArrayList<APSVASTMediaFileNode>();
							}
							list.add(f);
							mediaFilesByType.put(f.type(), list);
						}
					}
					ArrayList<APSVASTMediaFileNode> mediaFilesOfPreferredType = null;
					// With the default list, an ad offering both "video/mp4" and "video/m3u8"
					// files plays an mp4 file.
					for (String mimeType : this.preferredVideoMimeTypes) {
						if (mediaFilesByType.get(mimeType) != null) {
							mediaFilesOfPreferredType = mediaFilesByType.get(mimeType);
							break;
						}
					}
					APSVASTMediaFileNode selectedMediaFile = null;
					if (mediaFilesOfPreferredType != null) {
						// Whether one file or several share the chosen type, the first one in
						// document order is used.
						if (mediaFilesOfPreferredType.size() == 1) {
							selectedMediaFile = mediaFilesOfPreferredType.get(0);
						}
						else if (mediaFilesOfPreferredType.size() > 1) {
							selectedMediaFile = mediaFilesOfPreferredType.get(0);
						}
					}

					if (selectedMediaFile != null) {
						APSMediaUnit u = new APSMediaUnit();
						u.controlsDisplay = this.controlsDisplayForAds;
						u.controlsParameters = this.controlsParametersForAds;
						// A URL that sanitizes to null skips this creative without tracking an
						// error.
						u.url = VPUtilities.sanitizeUnitUrl(selectedMediaFile.url());
						if (u.url == null) {
							continue;
						}
						// Every unit built in one call shares the same buffet list.
						u.buffet = buffet;
						if (u.metadata == null) {
							u.metadata = new HashMap<String, Object>();
						}
						u.metadata.put("source_index", sourceIndex);
						u.metadata.put("source_url", sourceUrl);
						u.metadata.put("ad_id", adId);
						String clickthroughURL = linear.clickThrough();
						if (clickthroughURL != null) {
							// A full-screen, z-index 0 button spanning the whole unit, from "0" to
							// "100%", opens the click-through; the URL is also stored as "ad_url"
							// in the unit's metadata.
							APSMediaOverlay o = new APSMediaOverlay();
							o.type = "button";
							o.setStartPoint("0");
							o.setEndPoint("100%");
							o.zIndex = 0;
							o.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionFullscreen;
							o.parameters = new HashMap<String, Object>();
							o.parameters.put("clickThrough", clickthroughURL);
							o.parameters.put("dismissAction", this.afterVideoAdTapped);
							o.metadata.put("skip_tracking", "true");
							u.metadata.put("ad_url", clickthroughURL);

							ArrayList<String> clickTracking = linear.clickTrackingURLs();
							if (clickTracking != null) {
								o.parameters.put("clickTracking", clickTracking);
							}
							u.addOverlay(o);
						}
						// The countdown text overlay sits at z-index 1, above the click-through
						// button.
						if (this.showCountdown) {
							APSMediaOverlay o = new APSMediaOverlay();
							o.type = "com.minevel.mp.overlays.text";
							o.position = this.countdownPosition;
							o.width = this.countdownWidth;
							o.height = this.countdownHeight;
							o.zIndex = 1;
							o.setStartPoint("0");
							o.setEndPoint("100%");
							o.parameters = new HashMap<String, Object>();
							if (this.countdownText != null) {
								o.parameters.put("text", this.countdownText);
							}
							if (this.countdownFont != null) {
								o.parameters.put("font", this.countdownFont);
							}
							if (this.countdownSize != null) {
								o.parameters.put("size", this.countdownSize);
							}
							if (this.countdownColor != null) {
								o.parameters.put("color", this.countdownColor);
							}
							o.metadata.put("skip_tracking", "true");
							u.addOverlay(o);
						}
						// Only the first icon listed under each key is used, and only if it has a
						// static resource.
						for (String p : linear.icons().keySet()) {
							APSVASTIconNode icon = (APSVASTIconNode) ((ArrayList) linear.icons().get(p)).get(0);
							if (icon.staticResource() != null) {
								APSMediaOverlay o = new APSMediaOverlay();
								o.type = "com.minevel.mp.overlays.image";
								o.parameters = new HashMap<String, Object>();
								o.parameters.put("url", icon.staticResource());
								o.parameters.put("show", true);
								if (icon.clickThrough() != null) {
									o.parameters.put("clickThrough", icon.clickThrough());
								}
								if (icon.clickTrackingURLs() != null) {
									o.parameters.put("clickTracking", icon.clickTrackingURLs());
								}
								if (icon.viewTrackingURLs() != null) {
									o.parameters.put("viewTracking", icon.viewTrackingURLs());
								}
								// width and height must be integer attributes. Width is expressed
								// as a multiple of the height: an 88x31 icon gives "2.84h", and
								// with a 10% height the height is "10.00%".
								float aspectRatio = (float) Integer.parseInt(icon.attributes.get("width")) / (float) Integer.parseInt(icon.attributes.get("height"));
								o.width = String.format(Locale.ENGLISH, "%.2f", aspectRatio) + "h";
								o.height = String.format(Locale.ENGLISH, "%.2f", this.defaultIconHeightPercentage) + "%";
								o.metadata.put("skip_tracking", "true");
								// A missing offset starts at 0. A missing duration lasts to
								// "100%". Offset 5 with duration 10 shows the icon from 5 to 15.
								int offset = icon.durationFromAttributeNamed("offset");
								if (offset == -1) {
									offset = 0;
								}
								o.setStartPoint(String.valueOf(offset));
								int duration = icon.durationFromAttributeNamed("duration");
								o.setEndPoint(duration == -1 ? "100%" : String.valueOf(offset + duration));

								boolean horizontalPositionIsLeft = true;
								boolean verticalPositionIsTop = true;
								// A missing or "left" xPosition keeps left, and "right" moves
								// right. A numeric value stays left with an offset in icon
								// heights: xPosition 20 with height 31 gives "0.65h".
								if (icon.attributes.get("xPosition") != null && !icon.attributes.get("xPosition").equals("left")) {
									horizontalPositionIsLeft = false;
									if (icon.attributes.get("xPosition").equals("right")) {
									} else {
										horizontalPositionIsLeft = true;
										o.absoluteOffsetX = String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(icon.attributes.get("xPosition"))/Float.parseFloat(icon.attributes.get("height"))) + "h";
									}
								}
								// A numeric yPosition stays top, scaled into percent by the icon
								// height percentage: 10 x 10 / 31 gives "3.23%".
								if (icon.attributes.get("yPosition") != null && !icon.attributes.get("yPosition").equals("top")) {
									verticalPositionIsTop = false;
									if (icon.attributes.get("yPosition").equals("bottom")) {
									} else {
										verticalPositionIsTop = true;
										o.absoluteOffsetY = String.format(Locale.ENGLISH, "%.2f", Float.parseFloat((icon.attributes.get("yPosition"))) * this.defaultIconHeightPercentage/Float.parseFloat(icon.attributes.get("height"))) + "%";
									}
								}
								// Icons sit at z-index 2, above the click-through button and the
								// countdown.
								o.zIndex = 2;
								if (horizontalPositionIsLeft) {
									if (verticalPositionIsTop) {
										o.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTopLeft;
									} else {
										o.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomLeft;
									}
								} else {
									if (verticalPositionIsTop) {
										o.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTopRight;
									} else {
										o.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomRight;
									}
								}
								o.fadeInDuration = this.iconFadeInDuration;
								u.addOverlay(o);
							}
						}
						// Unit tracking combines the linear's events, the inline impressions and
						// the code-400 error URLs.
						HashMap<String, ArrayList<String>> unitTrackingURLs = new HashMap<String, ArrayList<String>>();
						HashMap<String, ArrayList<String>> trackingURLsByType = linear.trackingURLsByType();
						if (trackingURLsByType != null) {
							unitTrackingURLs.putAll(trackingURLsByType);
						}
						ArrayList<String> impressionURLs = i.impressionURLs();
						if (impressionURLs != null) {
							unitTrackingURLs.put("impression", impressionURLs);
						}
						ArrayList<String> errorURLs = i.errorURLsWithCode(400);
						if (errorURLs != null) {
							unitTrackingURLs.put("error", errorURLs);
						}
						u.trackingURLs = unitTrackingURLs;

						// A skipoffset attribute overrides the default. In percent form it uses
						// the Duration: "25%" of a 30-second ad gives floor(7.5) = 7. If the
						// attribute is present but unusable, the offset stays -1 and no skip
						// button is added.
						int offset = this.defaultSkipOffset;
						if (linear.attributes.get("skipoffset") != null) {
							offset = linear.durationFromAttributeNamed("skipoffset");
							if (offset == -1 && linear.attributes.get("skipoffset").contains("%")) {
								int adDuration = -1;
								if (linear.firstChildNamed("Duration") != null) {
									adDuration = linear.firstChildNamed("Duration").duration();
								}
								if (adDuration != -1) {
									offset = (int) Math.floor((float) adDuration * (Integer.parseInt(linear.attributes.get("skipoffset").replace("%", "")) / 100.0f));
								}
							}
						}
						// The skip overlay uses z-index 9000, above every other overlay built
						// here.
						if (offset != -1) {
							APSMediaOverlay o = new APSMediaOverlay();
							o.type = "com.minevel.mp.overlays.skip";
							o.position = this.skipButtonPosition;
							o.width = this.skipButtonWidth;
							o.height = this.skipButtonHeight;
							o.setStartPoint("0");
							o.setEndPoint("100%");
							o.parameters = new HashMap<String, Object>();
							o.parameters.put("defaultOffset", offset);
							o.parameters.put("position", this.skipButtonProgressPosition);
							o.parameters.put("radius", this.skipButtonBorderRadius);
							o.parameters.put("padding", this.skipButtonPadding);
							if (this.skipButtonText != null) {
								o.parameters.put("text", this.skipButtonText);
							}
							if (this.skipButtonTextColor != null) {
								o.parameters.put("textColor", this.skipButtonTextColor);
							}
							if (this.skipButtonProgressCircleColor != null) {
								o.parameters.put("circleColor", this.skipButtonProgressCircleColor);
							}
							if (this.skipButtonProgressCircleTextColor != null) {
								o.parameters.put("circleTextColor", this.skipButtonProgressCircleTextColor);
							}
							if (this.skipButtonProgressCircleTrackColor != null) {
								o.parameters.put("trackColor", this.skipButtonProgressCircleTrackColor);
							}
							if (this.skipButtonBorderColor != null) {
								o.parameters.put("borderColor", this.skipButtonBorderColor);
							}
							if (this.skipButtonBackgroundColor != null) {
								o.parameters.put("color", this.skipButtonBackgroundColor);
							}
							o.metadata.put("skip_tracking", "true");
							o.zIndex = 9000;
							u.addOverlay(o);
						}


						u.debug = this.debugMode;
						result.add(u);
					} else {
						// Without a media file of a preferred type, the code-403 error URLs fire
						// and this creative yields no unit.
						APSMediaPlayer.getInstance().trackforEvent(i.errorURLsWithCode(403), "Couldn't pick media file", APSMediaTrackingEvents.MediaEventType.ERROR);
					}
				}
			}
		}
		return result;
	}

	// Sets an overlay's start point from timeOffset: a duration in seconds, a percentage, "#n" as
	// a 1-based index into defaultAdBreakPositions, or "start" for the first position (or "0" if
	// there is none). With positions ["10", "60"], "#2" gives "60" and "#3" returns false. The
	// timeOffset attribute must be present. Position and repeatAfter are set even when false is
	// returned.
	public boolean setPointsForOverlayForAdBreak(APSMediaOverlay o, APSVASTXMLNode node) {
		boolean result = true;
		String timeOffset = node.attributes.get("timeOffset");
		if (o.position == APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified) {
			o.position = this.bannerPosition;
		}
		o.repeatAfter = node.durationFromAttributeNamed("repeatAfter");
		int timeOffsetAbsolute = node.durationFromAttributeNamed("timeOffset");
		if (timeOffsetAbsolute != -1) {
			o.setStartPoint(String.valueOf(timeOffsetAbsolute));
		} else if (timeOffset.contains("%")) {
			o.setStartPoint(timeOffset);
		} else if (timeOffset.contains("#")) {
			int idx = Integer.parseInt(timeOffset.replace("#", ""));
			if (this.defaultAdBreakPositions.size() < idx) {
				return false;
			} else {
				o.setStartPoint(this.defaultAdBreakPositions.get(idx - 1));
			}
		} else if (timeOffset.equals("start")) {
			o.setStartPoint(this.defaultAdBreakPositions.size() > 0 ? this.defaultAdBreakPositions.get(0) : "0");
		} else {
			return false;
		}
		return result;
	}

	// Elements must be APSMediaTrackableObject, and this break's trackingURLs must be non-null. A
	// one-element array gets both the breakStart and breakEnd URLs. Existing launch and finish
	// lists are appended to in place.
	public void setAdBreakTrackingForArray(ArrayList<?> anArray) {
		if (anArray != null && anArray.size() > 0) {
			if (this.trackingURLs.get("breakStart") != null) {
				APSMediaTrackableObject o = (APSMediaTrackableObject) anArray.get(0);
				HashMap<String, ArrayList<String>> firstTracking = o.trackingURLs;
				if (firstTracking == null) {
					firstTracking = new HashMap<String, ArrayList<String>>();
					o.trackingURLs = firstTracking;
				}
				ArrayList<String> launchURLs = firstTracking.get("launch");
				if (launchURLs == null) {
					launchURLs = new ArrayList<String>();
				}
				launchURLs.addAll(this.trackingURLs.get("breakStart"));
				firstTracking.put("launch", launchURLs);
			}
			if (this.trackingURLs.get("breakEnd") != null) {
				HashMap<String, ArrayList<String>> lastTracking = ((APSMediaTrackableObject) anArray.get(anArray.size() - 1)).trackingURLs;
				if (lastTracking == null) {
					lastTracking = new HashMap<String, ArrayList<String>>();
					((APSMediaTrackableObject)anArray.get(anArray.size() - 1)).trackingURLs = lastTracking;
				}
				ArrayList<String> finishURLs = lastTracking.get("finish");
				if (finishURLs == null) {
					finishURLs = new ArrayList<String>();
				}
				finishURLs.addAll(this.trackingURLs.get("breakEnd"));
				lastTracking.put("finish", finishURLs);
			}
		}
	}

	// Fires each "error" Tracking URL under the node's TrackingEvents one at a time, with
	// [ERROR_CODE] replaced by the given code.
	public void adBreakTrackErrorWithCodeEvent(APSVASTXMLNode node, int errorCode, String msg) {
		if (node.firstChildNamed("TrackingEvents") != null ) {
			for (APSVASTXMLNode tracking: (ArrayList<APSVASTXMLNode>) (ArrayList) node.firstChildNamed("TrackingEvents").childrenNamed("Tracking")) {
				if (tracking.attributes.get("event") != null && tracking.attributes.get("event").equals("error")) {
					final String url = tracking.value.replace("[ERROR_CODE]", String.valueOf(errorCode));
					final ArrayList<String> list = new ArrayList<String>(Collections.singletonList(url));
					APSMediaPlayer.getInstance().trackforEvent(list, msg, APSMediaTrackingEvents.MediaEventType.ERROR);
				}
			}
		}
	}

	// Works on a copy, so the break's own error URLs keep the [ERROR_CODE] macro for later codes;
	// code 1003 replaces it with "1003".
	public void trackErrorWithCode(int code, String errorDesc) {
		if (this.trackingURLs.get("error") != null) {
			ArrayList<String> errorTracking = new ArrayList<String>(this.trackingURLs.get("error"));
			for (int idx = 0; idx < errorTracking.size(); idx ++) {
				String url = errorTracking.get(idx).replace("[ERROR_CODE]", String.valueOf(code));
				errorTracking.set(idx, url);
			}
			APSMediaPlayer.getInstance().trackforEvent(errorTracking, errorDesc, APSMediaTrackingEvents.MediaEventType.ERROR);
		}
	}

	// Resolves one source node into ready items. The result may hold "linears" and "overlays",
	// built as in onTrigger, and "error" when the node has neither VASTData nor AdTagURI. The
	// dropping policy with more than one ad returns null. A VASTData document with an empty pod
	// yields neither list.
	public HashMap<String, ArrayList<?>> adsForSourceFollowWrappersAllowMultipleAds(
			APSVASTXMLNode source, boolean followWrappers, boolean allowMultipleAds, int sourceIndex) {
		HashMap<String, ArrayList<?>> result = new HashMap<String, ArrayList<?>>();
		ArrayList<APSVASTInLineNode> pod = null;
		ArrayList<APSVASTInLineNode> buffet = null;
		if (source != null) {
			ArrayList<APSVASTWrapperNode> wrappers = null;
			String type = null;
			if (followWrappers) {
				wrappers = new ArrayList<APSVASTWrapperNode>();
			}
			if (source.firstChildNamed("VASTData") != null) {
				APSVASTRootNode root = new APSVASTRootNode();
				APSVASTXMLNode vast = source.firstChildNamed("VASTData").firstChildNamed("VAST");
				// Prefers a VAST child and otherwise reads a VideoAdServingTemplate child.
				root.initWithNode(vast != null ? vast : source.firstChildNamed("VASTData").firstChildNamed("VideoAdServingTemplate"));
				HashMap<String, ArrayList<APSVASTInLineNode>> adsResult = this.adsForRootWithWrappers(root, wrappers, sourceIndex, null);
				pod = adsResult.get("pod");
				buffet = adsResult.get("buffet");
			} else if (source.firstChildNamed("AdTagURI") != null) {
				pod = new ArrayList<APSVASTInLineNode>();
				buffet = new ArrayList<APSVASTInLineNode>();
				for (APSVASTXMLNode adTag: (ArrayList<APSVASTXMLNode>) (ArrayList) source.childrenNamed("AdTagURI")) {
					// Every AdTagURI is fetched in order and its pod and buffet merged.
					HashMap<String, ArrayList<APSVASTInLineNode>> adsResult = this.adsForURLWithWrappers(adTag.value, wrappers, sourceIndex);
					if (adsResult != null) {
						if (adsResult.get("pod") != null) {
							pod.addAll(adsResult.get("pod"));
						}
						if (adsResult.get("buffet") != null) {
							buffet.addAll(adsResult.get("buffet"));
						}
					}
				}

			} else {
				// The error is reported as a placeholder inline node whose value is the code
				// string "1000".
				type = "1000";
			}
			if (type != null) {
				ArrayList<Object> array = new ArrayList<Object>();
				APSVASTInLineNode aNode = new APSVASTInLineNode();
				aNode.value = type;
				array.add(aNode);
				result.put("error", array);
			}
			if (pod != null) {
				if (!allowMultipleAds && pod.size() > 1) {
					switch (this.multipleAdsConflictsPolicy) {
						case APSResolvMultipleAdsConflictsByDropping:
							return null;

						case APSResolvMultipleAdsConflictsBySelectingFirst:
							pod = new ArrayList<APSVASTInLineNode>(Collections.singletonList(pod.get(0)));
							break;

						case APSResolvMultipleAdsConflictsBySelectingRandom:
							Random rand = new Random();
							int idx = rand.nextInt(pod.size());
							pod = new ArrayList<APSVASTInLineNode>(Collections.singletonList(pod.get(idx)));
							break;
						default: break;
					}
				}


				// As in onTrigger, the buffet units are built first and handed to each pod unit.
				ArrayList<APSMediaUnit> linears = this.unitsForLinearsInInlineNodesWithBuffet(pod, this.unitsForLinearsInInlineNodesWithBuffet(buffet, null));
				// At this point result holds at most "error", so the linear and overlay lists
				// start out empty.
				ArrayList<APSMediaUnit> linearsFromResult = (ArrayList<APSMediaUnit>)result.get("linears");
				if (linearsFromResult == null) {
					linearsFromResult = new ArrayList<APSMediaUnit>();
				}
				linearsFromResult.addAll(linears);
				result.put("linears", linearsFromResult);

				// The same pod also feeds overlays, so one source can yield both units and
				// banners.
				ArrayList<APSMediaOverlay> overlays = this.overlaysForNonlinearsInInlineNodes(pod);
				ArrayList<APSMediaOverlay> overlaysFromResult = (ArrayList<APSMediaOverlay>)result.get("overlays");
				if (overlaysFromResult == null) {
					overlaysFromResult = new ArrayList<APSMediaOverlay>();
				}
				overlaysFromResult.addAll(overlays);
				result.put("overlays", overlaysFromResult);

			}
		}
		return result;
	}


	// A new source is used only by a preload that finds ads and buffet empty.
	public void addSource(String url) {
		this.sources.add(url);
	}

	public void addSource(APSVASTXMLNode node) {
		this.sources.add(node);
	}

	// Removes only the first equal entry if the same source was added twice.
	public void removeSource(String url) {
		this.sources.remove(url);
	}

	public void removeSource(APSVASTXMLNode node) {
		this.sources.remove(node);
	}
}
