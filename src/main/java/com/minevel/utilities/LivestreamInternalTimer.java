/*
 * Keeps an approximate clock in milliseconds: a task posted to a Handler adds 800 on each run and
 * reschedules itself 800 ms later until stopped; getCurrentTime reads the total.
 */
package com.minevel.utilities;

import android.os.Handler;
import android.os.SystemClock;

public class LivestreamInternalTimer {

	public static LivestreamInternalTimer INSTANCE = new LivestreamInternalTimer();
	Handler mHandler = new Handler();
	private int currentTime = 0;
	private boolean stopped = true;

	private Runnable mExecutorTask = new Runnable() {

		public void run() {
			currentTime += 800;
			if(!stopped) {
				mHandler.postAtTime(this, SystemClock.uptimeMillis() + 800);
			} 
		}
	};
	
	public void start(int current) {
		currentTime = current;
		this.start();
	}
	
	public void start() {

		// Clearing pending runs first keeps a repeated start from running two loops.
		mHandler.removeCallbacks(mExecutorTask);
		stopped = false;
		mHandler.postDelayed(mExecutorTask, 800);
	}
	
	public void stop() {
		stopped = true;
		mHandler.removeCallbacks(mExecutorTask);
	}

	public void reset() {
		currentTime = 0;
	}
	public int getCurrentTime() {
		return currentTime;
	}
}
