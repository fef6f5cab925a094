/*
 * Keeps one shared player that walks the playlist by index. step moves currentIndex forward on the
 * main-thread handler and then plays a unit, parks on a non-unit event until eventStateChanged
 * reports that event preloaded or failed, or calls finish at the end. While a unit plays, a
 * half-second ticker passes the position and duration in seconds to every overlay controller,
 * fires the unit's preloaded events once and sends each quartile's tracking once. The playlist and
 * currentIndex are read and changed under the playlist lock. Inserting, replacing or removing
 * items moves currentIndex so that the next step lands on the intended item.
 */
package com.minevel.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.minevel.media.events.APSMediaEvent;
import com.minevel.media.events.APSMediaEventState;
import com.minevel.media.events.APSMediaOverlay;
import com.minevel.media.events.APSMediaUnit;
import com.minevel.overlaycontrollers.APSMediaPlayerBannerOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerSkipOverlayController;
import com.minevel.overlaycontrollers.DismissActionContainer;
import com.minevel.utilities.AsyncWorker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Plays a playlist of units through a VideoView in the container it is given. Other events of the
 * playlist (ad breaks) are preloaded off the main thread when playback starts and triggered when
 * playback reaches them; what they insert plays next. A unit's own events (mid-content and
 * non-linear breaks) are preloaded when it starts and triggered once at their start point; a unit
 * that a break interrupts goes on from there afterwards.
 */
public class APSMediaPlayer {

	/**
	 * Told once when the playlist ends, fails or is finished.
	 */
	public interface PlaybackListener {
		/**
		 * Called from finish. Because play calls finish before it stores the new listener, the
		 * previous listener is told before a new playlist starts.
		 */
		void onPlaybackFinished();
	}

	private static final String TAG = "APSMediaPlayer";
	/**
	 * Ticker period in milliseconds; positions are whole seconds, so each second is usually seen
	 * about twice.
	 */
	private static final int TICK_MS = 500;
	/**
	 * Created lazily by getInstance; events report their state changes to this instance through
	 * updateState.
	 */
	private static APSMediaPlayer instance;

	public String advertisingIdentifier;

	/**
	 * Bound to the main looper, so step, eventStateChanged and the ticker run on the UI thread
	 * whichever thread calls them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<APSMediaEvent> playlist = new ArrayList<APSMediaEvent>();
	private final ArrayList<APSMediaPlayerOverlayController> controllers = new ArrayList<APSMediaPlayerOverlayController>();
	/**
	 * Quartile names already sent for the playing unit; cleared when a unit starts, so each unit
	 * sends each quartile at most once.
	 */
	private final HashSet<String> trackedEvents = new HashSet<String>();
	/**
	 * A unit's events that the ticker has already fired; kept until finish, so an event does not
	 * fire again when its unit resumes past its start point.
	 */
	private final HashSet<APSMediaEvent> triggeredEvents = new HashSet<APSMediaEvent>();
	/**
	 * Millisecond position a unit had reached when one of its events fired, so that playUnit can
	 * seek back there if the unit plays again.
	 */
	private final HashMap<APSMediaUnit, Integer> resumePositions = new HashMap<APSMediaUnit, Integer>();
	/**
	 * Index of the item step last moved to; -1 before the first step and after finish, so the
	 * first step lands on 0.
	 */
	private int currentIndex = -1;
	/**
	 * The non-unit event that playback is parked on; eventStateChanged ignores every other event.
	 */
	private APSMediaEvent waitingFor;
	private Context context;
	private ViewGroup container;
	private PlaybackListener listener;
	private VideoView videoView;
	private FrameLayout overlayLayer;
	private View clickThroughPage;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling itself once no unit plays; the prepared listener in playUnit
			// starts it again.
			APSMediaUnit unit = currentUnit();
			if (unit == null || videoView == null) {
				return;
			}
			int position = currentPlaybackTime();
			int duration = durationSeconds();
			for (APSMediaPlayerOverlayController controller : controllers) {
				controller.tick(position, duration);
			}
			// Iterates a copy because onTrigger may change the unit's event list; contains skips
			// events removed earlier in the same pass, and triggeredEvents.add lets each event
			// fire only once.
			for (APSMediaEvent event : new ArrayList<APSMediaEvent>(unit._events)) {
				if (position >= event.startPoint() && event.getState() == APSMediaEventState.APSMediaEventStatePreloaded
						&& unit._events.contains(event) && triggeredEvents.add(event)) {
					// The position is saved before the trigger because the break may step away
					// from this unit.
					resumePositions.put(unit, videoView.getCurrentPosition());
					event.onTrigger();
				}
			}
			// Integer checks without division: for a 30 s unit, firstQuartile fires at 8 s (32 >=
			// 30), midpoint at 15 s and thirdQuartile at 23 s (92 >= 90). While the duration is 0
			// (unknown) none of them fire.
			if (duration > 0) {
				if (position * 4 >= duration) trackOnce(unit, "firstQuartile");
				if (position * 2 >= duration) trackOnce(unit, "midpoint");
				if (position * 4 >= duration * 3) trackOnce(unit, "thirdQuartile");
			}
			handler.postDelayed(this, TICK_MS);
		}
	};

	private APSMediaPlayer() {
		// Sets up the AsyncWorker that play and playUnit post their preloads to.
		AsyncWorker.getInstance().init();
	}

	public static synchronized APSMediaPlayer getInstance() {
		if (instance == null) {
			instance = new APSMediaPlayer();
		}
		return instance;
	}

	/**
	 * Starts the playlist in the container, finishing whatever played before.
	 */
	public void play(Context context, ViewGroup container, ArrayList<APSMediaEvent> events, PlaybackListener listener) {
		// Clears old state and tells the previous listener before the new listener, container and
		// playlist are stored.
		finish();
		this.context = context;
		this.container = container;
		this.listener = listener;
		synchronized (playlist) {
			playlist.addAll(events);
		}
		// Non-unit events start preloading before the first step, so a break at the head of the
		// list is already loading when step reaches it; units are not preloaded here.
		for (final APSMediaEvent event : events) {
			if (!(event instanceof APSMediaUnit)) {
				AsyncWorker.getInstance().post(new Runnable() {
					@Override
					public void run() {
						event.onPreload();
					}
				});
			}
		}
		// step only posts, so playback begins on the main thread after play returns.
		step();
	}

	/**
	 * Stops playback, unloads events still preloading, clears the playlist and gives the screen back.
	 * Does nothing when nothing plays.
	 */
	public void finish() {
		stopCurrentUnit();
		ArrayList<APSMediaEvent> events;
		synchronized (playlist) {
			events = new ArrayList<APSMediaEvent>(playlist);
			playlist.clear();
			currentIndex = -1;
			waitingFor = null;
		}
		triggeredEvents.clear();
		resumePositions.clear();
		for (APSMediaEvent event : events) {
			// Only non-unit events that never got a state are marked unloaded; updateState also
			// reports to eventStateChanged, which ignores them because waitingFor has just been
			// cleared.
			if (!(event instanceof APSMediaUnit) && event.getState() == null) {
				event.updateState(APSMediaEventState.APSMediaEventStateUnloaded);
			}
		}
		// Listener and container are cleared before the callback, so steps that were already
		// posted return early and a play started from inside the callback is not undone.
		PlaybackListener finished = listener;
		listener = null;
		container = null;
		if (finished != null) {
			finished.onPlaybackFinished();
		}
	}

	/**
	 * Moves on to the next item of the playlist, on the main thread.
	 */
	public void step() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Steps that were posted before a finish find no container and do nothing.
				if (container == null) {
					return;
				}
				stopCurrentUnit();
				APSMediaEvent next;
				synchronized (playlist) {
					// Moving past the end yields null and finishes. Replace and remove have
					// already moved currentIndex back, so this increment lands on the item that
					// should come next.
					currentIndex++;
					next = currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
				}
				if (next == null) {
					finish();
				} else if (next instanceof APSMediaUnit) {
					playUnit((APSMediaUnit) next);
				} else {
					// Playback parks on this event; eventStateChanged is called at once in case
					// the event is already preloaded or failed.
					waitingFor = next;
					eventStateChanged(next);
				}
			}
		});
	}

	/**
	 * Called when an event's state changes: the event playback waits for is triggered once
	 * preloaded and passed over once failed.
	 */
	public void eventStateChanged(final APSMediaEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (event != waitingFor) {
					return;
				}
				// A preloaded break is triggered. If it is still preloaded afterwards, waitingFor
				// is cleared, so later state changes of that event neither trigger it again nor
				// step.
				if (event.getState() == APSMediaEventState.APSMediaEventStatePreloaded) {
					event.onTrigger();
					// a break that failed in onTrigger is passed over when its state change arrives
					if (event.getState() == APSMediaEventState.APSMediaEventStatePreloaded) {
						waitingFor = null;
					}
				} else if (event.getState() != null) {
					waitingFor = null;
					step();
				}
			}
		});
	}

	public void log(String message) {
		Log.d(TAG, message);
	}

	/**
	 * Sends a GET to each URL off the main thread; a null list sends nothing.
	 */
	public void trackforEvent(final ArrayList<String> urls, String message, APSMediaTrackingEvents.MediaEventType type) {
		// A missing or empty list returns before anything is logged.
		if (urls == null || urls.isEmpty()) {
			return;
		}
		log("tracking " + (type != null ? type + " " : "") + message);
		// Copied so that the caller's list can change while the thread is sending.
		final ArrayList<String> copy = new ArrayList<String>(urls);
		// Each call starts a new thread that sends the URLs in order; a failure is logged and the
		// next URL is still sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : copy) {
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
						connection.setConnectTimeout(5000);
						connection.setReadTimeout(5000);
						// Reading the response code is what sends the request; the body is never
						// read.
						connection.getResponseCode();
						connection.disconnect();
					} catch (Exception e) {
						log("tracking failed for " + url);
					}
				}
			}
		}).start();
	}

	/**
	 * Draws overlays over the unit that plays now.
	 */
	public void addOverlays(ArrayList<APSMediaOverlay> overlays) {
		// Each overlay is stored on the playing unit, so it is drawn again if that unit plays
		// again; it is drawn now only while an overlay layer exists.
		APSMediaUnit unit = currentUnit();
		for (APSMediaOverlay overlay : overlays) {
			if (unit != null) {
				unit.addOverlay(overlay);
			}
			if (overlayLayer != null) {
				addOverlayView(unit, overlay);
			}
		}
	}

	public int currentPlaybackTime() {
		// Truncated to whole seconds: 2999 ms gives 2.
		return videoView != null ? videoView.getCurrentPosition() / 1000 : 0;
	}

	/**
	 * The playing unit's duration in seconds, 0 while it is unknown.
	 */
	private int durationSeconds() {
		// VideoView reports -1 before it is prepared; this is clamped to 0.
		return Math.max(videoView.getDuration() / 1000, 0);
	}

	public APSMediaUnit currentUnit() {
		synchronized (playlist) {
			// Null while the index rests on a non-unit event, before the first step and past the
			// end.
			if (currentIndex >= 0 && currentIndex < playlist.size() && playlist.get(currentIndex) instanceof APSMediaUnit) {
				return (APSMediaUnit) playlist.get(currentIndex);
			}
			return null;
		}
	}

	/**
	 * Puts the units in place of the current one; the next step plays the first of them.
	 */
	public void replaceCurrentUnitWithUnits(ArrayList<APSMediaUnit> units) {
		// Expects currentIndex to point at an item. For units [A, B] replacing index 3, A sits at
		// 3 and currentIndex becomes 2, so the next step plays A.
		synchronized (playlist) {
			playlist.remove(currentIndex);
			playlist.addAll(currentIndex, units);
			currentIndex--;
		}
	}

	/**
	 * Puts the units right after the current item.
	 */
	public void insertMediaUnits(ArrayList<APSMediaUnit> units) {
		synchronized (playlist) {
			// currentIndex + 1 is where the next step goes, so the first inserted unit plays next;
			// at -1 the units go to the head.
			playlist.addAll(currentIndex + 1, units);
		}
	}

	public ArrayList<APSMediaEvent> getPlaylist() {
		synchronized (playlist) {
			return new ArrayList<APSMediaEvent>(playlist);
		}
	}

	public void removeMediaUnits(ArrayList<APSMediaEvent> events) {
		// Removing an item at or before currentIndex moves the index back, so the next step still
		// reaches the item that followed the current one, even when the current item itself is
		// removed. Events not in the playlist are ignored.
		synchronized (playlist) {
			for (APSMediaEvent event : events) {
				int index = playlist.indexOf(event);
				if (index >= 0) {
					playlist.remove(index);
					if (index <= currentIndex) {
						currentIndex--;
					}
				}
			}
		}
	}

	/**
	 * Players for overlay frameworks are plug-ins; none is bundled, so there is none to find.
	 */
	public Object adapterForTypeInGroup(String type, String group) {
		return null;
	}

	private void playUnit(final APSMediaUnit unit) {
		track(unit, "launch");
		if (unit.url == null) {
			step();
			return;
		}
		// Launch has already been reported even for a unit without a url; the quartile memory
		// restarts only for units that actually play.
		trackedEvents.clear();
		// Each unit gets a fresh VideoView and overlay layer, and stopCurrentUnit removes both.
		// The layer is added second so it is drawn above the video.
		videoView = new VideoView(context);
		overlayLayer = new FrameLayout(context);
		FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		container.addView(videoView, videoParams);
		container.addView(overlayLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Drawn after overlayLayer exists, because addOverlayView adds each controller's view to
		// it.
		for (APSMediaOverlay overlay : unit._overlays) {
			addOverlayView(unit, overlay);
		}
		for (final APSMediaEvent event : unit._events) {
			// Only events without a state are preloaded, so a unit that plays again does not
			// preload its events twice.
			if (event.getState() == null) {
				AsyncWorker.getInstance().post(new Runnable() {
					@Override
					public void run() {
						event.onPreload();
					}
				});
			}
		}
		videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				track(unit, "impression");
				track(unit, "creativeView");
				track(unit, "start");
				// Removing before posting keeps a single ticker chain running.
				handler.removeCallbacks(ticker);
				handler.post(ticker);
			}
		});
		videoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				track(unit, "complete");
				track(unit, "finish");
				// A completed unit drops its resume position, so a later replay starts from the
				// beginning.
				resumePositions.remove(unit);
				step();
			}
		});
		videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so the MediaPlayer does not go on to
				// call the completion listener; the unit is passed over by stepping.
				trackforEvent(unit.trackingURLs.get("error"), "playback error " + what, APSMediaTrackingEvents.MediaEventType.ERROR);
				step();
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(unit.url));
		// remove makes the resume position single-use; the seek is in milliseconds, as it was
		// saved.
		Integer resumePosition = resumePositions.remove(unit);
		if (resumePosition != null) {
			videoView.seekTo(resumePosition);
		}
		// Without autoplay the view waits unstarted.
		if (unit.shouldAutoplay) {
			videoView.start();
		}
	}

	private void addOverlayView(final APSMediaUnit unit, final APSMediaOverlay overlay) {
		APSMediaPlayerOverlayController controller;
		// The controller is chosen by overlay type; an unknown type is logged and not drawn at
		// all.
		if ("com.minevel.mp.overlays.skip".equals(overlay.type)) {
			controller = new APSMediaPlayerSkipOverlayController(context, overlay, new Runnable() {
				@Override
				public void run() {
					track(unit, "skip");
					step();
				}
			});
		} else if ("com.minevel.mp.overlays.text".equals(overlay.type)) {
			TextView countdown = new TextView(context);
			countdown.setTextColor(Color.WHITE);
			countdown.setBackgroundColor(0x99000000);
			countdown.setPadding(12, 4, 12, 4);
			final String text = overlay.parameters.get("text") != null ? (String) overlay.parameters.get("text") : "Reklam";
			controller = new APSMediaPlayerOverlayController(overlay, countdown) {
				@Override
				public void update(int position, int duration) {
					((TextView) view).setText(duration > 0 ? text + " " + Math.max(duration - position, 0) + " s" : text);
				}
			};
		} else if ("button".equals(overlay.type)) {
			// A blank view whose only role is the click-through set up below.
			controller = new APSMediaPlayerOverlayController(overlay, new View(context));
		} else if ("com.minevel.mp.overlays.image".equals(overlay.type) || "com.minevel.mp.overlays.html".equals(overlay.type)) {
			controller = new APSMediaPlayerBannerOverlayController(context, overlay);
		} else {
			log("overlay not drawn: " + overlay.type);
			return;
		}
		// Any overlay type can open a page when it has a clickThrough value.
		if (overlay.parameters.get("clickThrough") != null) {
			final APSMediaPlayerOverlayController tapped = controller;
			controller.getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openClickThrough(tapped);
				}
			});
		}
		FrameLayout.LayoutParams params = layoutFor(overlay);
		// Only banners take the overlay's width and height, converted from dp; other overlays wrap
		// their content.
		if (controller instanceof APSMediaPlayerBannerOverlayController) {
			params.width = dp(overlay.width);
			params.height = dp(overlay.height);
		}
		controllers.add(controller);
		overlayLayer.addView(controller.getView(), params);
		// An immediate tick sets visibility and text for the current position rather than waiting
		// up to half a second.
		controller.tick(currentPlaybackTime(), durationSeconds());
	}

	/**
	 * Opens the overlay's click-through page in a WebView over the paused player; its close control
	 * applies the overlay's dismiss action.
	 */
	private void openClickThrough(APSMediaPlayerOverlayController controller) {
		APSMediaOverlay overlay = controller.getOverlay();
		Object clickTracking = overlay.parameters.get("clickTracking");
		// Click tracking is sent only when the parameter is a list.
		if (clickTracking instanceof ArrayList) {
			trackforEvent((ArrayList<String>) clickTracking, "click-through", null);
		}
		Object dismissAction = overlay.parameters.get("dismissAction");
		// Stores the action together with this controller in the shared container, so
		// dismissClickThrough knows which overlay to hide; a missing value or one of another type
		// means do nothing.
		DismissActionContainer.INSTANCE.setDismissAction(dismissAction instanceof APSMediaBuilder.APSWebviewDismissedAction
				? (APSMediaBuilder.APSWebviewDismissedAction) dismissAction : APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss, controller);
		videoView.pause();
		FrameLayout page = new FrameLayout(context);
		WebView webView = new WebView(context);
		webView.loadUrl((String) overlay.parameters.get("clickThrough"));
		page.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		APSMediaPlayerBannerOverlayController.addCloseControl(page, "Stäng", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissClickThrough();
			}
		});
		// Kept so that dismissClickThrough and stopCurrentUnit can remove the page.
		clickThroughPage = page;
		container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void dismissClickThrough() {
		container.removeView(clickThroughPage);
		clickThroughPage = null;
		DismissActionContainer dismiss = DismissActionContainer.INSTANCE;
		// Skip steps to the next item; hide removes the tapped overlay for good and resumes; any
		// other action only resumes. The stored action is unset afterwards in every case.
		switch (dismiss.getDismissAction()) {
			case APSSkipUnitOnWebviewDismiss:
				step();
				break;
			case APSHideOverlayOnWebviewDismiss:
				dismiss.getDismissOverlay().remove();
				videoView.start();
				break;
			default:
				videoView.start();
				break;
		}
		dismiss.unsetDismissAction();
	}

	/**
	 * Whole-number dp string to pixels: "50" at density 2.0 gives 100. A null or non-numeric value
	 * gives WRAP_CONTENT.
	 */
	private int dp(String value) {
		try {
			return Math.round(Integer.parseInt(value) * context.getResources().getDisplayMetrics().density);
		} catch (NumberFormatException e) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	private FrameLayout.LayoutParams layoutFor(APSMediaOverlay overlay) {
		int size = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Fullscreen fills the layer and each corner wraps its content at that corner; Bottom and
		// Unspecified both end up at the bottom centre.
		switch (overlay.position) {
			case kAPSMediaOverlayPositionFullscreen:
				return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			case kAPSMediaOverlayPositionTopLeft:
				return new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
			case kAPSMediaOverlayPositionTopRight:
				return new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
			case kAPSMediaOverlayPositionBottomLeft:
				return new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT);
			case kAPSMediaOverlayPositionBottomRight:
				return new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
			default:
				return new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
	}

	private void stopCurrentUnit() {
		// The ticker is stopped first so that no tick updates controllers or views that are being
		// dropped.
		handler.removeCallbacks(ticker);
		controllers.clear();
		if (videoView != null) {
			videoView.stopPlayback();
			// Views are detached only while a container is set, but the references are dropped
			// either way.
			if (container != null) {
				container.removeView(videoView);
				container.removeView(overlayLayer);
				container.removeView(clickThroughPage);
			}
			clickThroughPage = null;
			videoView = null;
			overlayLayer = null;
		}
	}

	private void track(APSMediaUnit unit, String event) {
		trackforEvent(unit.trackingURLs.get(event), event, null);
	}

	private void trackOnce(APSMediaUnit unit, String event) {
		// The set add returns false for a name already sent for this unit.
		if (trackedEvents.add(event)) {
			track(unit, event);
		}
	}
}
