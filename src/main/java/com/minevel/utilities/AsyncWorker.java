package com.minevel.utilities;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Provides serialized Handler for posting events from multiple initial threads.
 */
public class AsyncWorker {

	private HandlerThread handlerThread;
	private Handler handler;

	private static AsyncWorker instance;
	
	/**
	 * Call before using 'post' to initialize
	 */
	public void init() {
		// One background thread runs every posted task in order, so tasks posted from different
		// threads never run concurrently with each other.
		handlerThread = new HandlerThread("VeesoAsyncWorker");
		handlerThread.start();
		this.handler = new Handler(handlerThread.getLooper());
	}
	
	/**
	 * Call when finished with object
	 */
	public void stop() {
		this.handlerThread.quit();
	}
	
	/**
	 * Posts task to serial handler
	 * @param r The runnable that will be executed.
	 */
	public void post(Runnable r) {
		// Throws NullPointerException if init has not been called, because the handler is only
		// created there.
		handler.post(r);
	}

	
	/**
	 * Returns AsyncWorker
	 * This is a singleton
	 */
	public static synchronized AsyncWorker getInstance() {
		// Lazy creation, synchronized so that threads calling this at once share one instance.
		if (instance == null) {
			instance = new AsyncWorker();
		}
		return instance;
	}
}
