package com.minevel.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.minevel.media.events.APSMediaEvent;
import com.minevel.media.events.APSMediaEventState;
import com.minevel.media.events.APSMediaOverlay;
import com.minevel.media.events.APSMediaUnit;
import com.minevel.overlaycontrollers.APSMediaPlayerOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerSkipOverlayController;
import com.minevel.overlaycontrollers.DismissActionContainer;
import com.minevel.utilities.AsyncWorker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Plays a playlist of units through a VideoView in the container it is given. Other events of the
 * playlist (ad breaks) are preloaded off the main thread when playback starts and triggered when
 * playback reaches them; what they insert plays next.
 */
public class APSMediaPlayer {

	/**
	 * Told once when the playlist ends, fails or is finished.
	 */
	public interface PlaybackListener {
		void onPlaybackFinished();
	}

	private static final String TAG = "APSMediaPlayer";
	private static final int TICK_MS = 500;
	private static APSMediaPlayer instance;

	public String advertisingIdentifier;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<APSMediaEvent> playlist = new ArrayList<APSMediaEvent>();
	private final ArrayList<APSMediaPlayerOverlayController> controllers = new ArrayList<APSMediaPlayerOverlayController>();
	private final HashSet<String> trackedEvents = new HashSet<String>();
	private int currentIndex = -1;
	private APSMediaEvent waitingFor;
	private Context context;
	private ViewGroup container;
	private PlaybackListener listener;
	private VideoView videoView;
	private FrameLayout overlayLayer;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			APSMediaUnit unit = currentUnit();
			if (unit == null || videoView == null) {
				return;
			}
			int position = currentPlaybackTime();
			int duration = Math.max(videoView.getDuration() / 1000, 0);
			for (APSMediaPlayerOverlayController controller : controllers) {
				controller.update(position, duration);
			}
			if (duration > 0) {
				if (position * 4 >= duration) trackOnce(unit, "firstQuartile");
				if (position * 2 >= duration) trackOnce(unit, "midpoint");
				if (position * 4 >= duration * 3) trackOnce(unit, "thirdQuartile");
			}
			handler.postDelayed(this, TICK_MS);
		}
	};

	private APSMediaPlayer() {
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
		finish();
		this.context = context;
		this.container = container;
		this.listener = listener;
		synchronized (playlist) {
			playlist.addAll(events);
		}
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
		for (APSMediaEvent event : events) {
			if (!(event instanceof APSMediaUnit) && event.getState() == null) {
				event.updateState(APSMediaEventState.APSMediaEventStateUnloaded);
			}
		}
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
				if (container == null) {
					return;
				}
				stopCurrentUnit();
				APSMediaEvent next;
				synchronized (playlist) {
					currentIndex++;
					next = currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
				}
				if (next == null) {
					finish();
				} else if (next instanceof APSMediaUnit) {
					playUnit((APSMediaUnit) next);
				} else {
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
				if (event.getState() == APSMediaEventState.APSMediaEventStatePreloaded) {
					waitingFor = null;
					event.onTrigger();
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
		if (urls == null || urls.isEmpty()) {
			return;
		}
		log("tracking " + (type != null ? type + " " : "") + message);
		final ArrayList<String> copy = new ArrayList<String>(urls);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : copy) {
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
						connection.setConnectTimeout(5000);
						connection.setReadTimeout(5000);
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
		return videoView != null ? videoView.getCurrentPosition() / 1000 : 0;
	}

	public APSMediaUnit currentUnit() {
		synchronized (playlist) {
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
			playlist.addAll(currentIndex + 1, units);
		}
	}

	public ArrayList<APSMediaEvent> getPlaylist() {
		synchronized (playlist) {
			return new ArrayList<APSMediaEvent>(playlist);
		}
	}

	public void removeMediaUnits(ArrayList<APSMediaEvent> events) {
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
		trackedEvents.clear();
		videoView = new VideoView(context);
		overlayLayer = new FrameLayout(context);
		FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		container.addView(videoView, videoParams);
		container.addView(overlayLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (APSMediaOverlay overlay : unit._overlays) {
			addOverlayView(unit, overlay);
		}
		videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				track(unit, "impression");
				track(unit, "creativeView");
				track(unit, "start");
				handler.removeCallbacks(ticker);
				handler.post(ticker);
			}
		});
		videoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				track(unit, "complete");
				track(unit, "finish");
				step();
			}
		});
		videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				trackforEvent(unit.trackingURLs.get("error"), "playback error " + what, APSMediaTrackingEvents.MediaEventType.ERROR);
				step();
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(unit.url));
		if (unit.shouldAutoplay) {
			videoView.start();
		}
	}

	private void addOverlayView(final APSMediaUnit unit, final APSMediaOverlay overlay) {
		APSMediaPlayerOverlayController controller;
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
			controller.update(0, 0);
		} else if ("button".equals(overlay.type)) {
			View button = new View(context);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openClickThrough(overlay);
				}
			});
			controller = new APSMediaPlayerOverlayController(overlay, button);
		} else {
			log("overlay not drawn: " + overlay.type);
			return;
		}
		controllers.add(controller);
		overlayLayer.addView(controller.getView(), layoutFor(overlay));
	}

	private void openClickThrough(APSMediaOverlay overlay) {
		Object clickTracking = overlay.parameters.get("clickTracking");
		if (clickTracking instanceof ArrayList) {
			trackforEvent((ArrayList<String>) clickTracking, "click-through", null);
		}
		Object dismissAction = overlay.parameters.get("dismissAction");
		if (dismissAction instanceof APSMediaBuilder.APSWebviewDismissedAction) {
			DismissActionContainer.INSTANCE.setDismissAction((APSMediaBuilder.APSWebviewDismissedAction) dismissAction);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) overlay.parameters.get("clickThrough")));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private FrameLayout.LayoutParams layoutFor(APSMediaOverlay overlay) {
		int size = ViewGroup.LayoutParams.WRAP_CONTENT;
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
		handler.removeCallbacks(ticker);
		controllers.clear();
		if (videoView != null) {
			videoView.stopPlayback();
			if (container != null) {
				container.removeView(videoView);
				container.removeView(overlayLayer);
			}
			videoView = null;
			overlayLayer = null;
		}
	}

	private void track(APSMediaUnit unit, String event) {
		trackforEvent(unit.trackingURLs.get(event), event, null);
	}

	private void trackOnce(APSMediaUnit unit, String event) {
		if (trackedEvents.add(event)) {
			track(unit, event);
		}
	}
}
