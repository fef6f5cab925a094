/*
 * Process-wide logging wrapper around android.util.Log, reached through getInstance. Every level
 * writes only while DEBUG_MODE is true, which holds until init(false) is called.
 */
package se.valnovia.golf.utils;

import android.util.Log;

public class Logger {

    private static final Logger INSTANCE = new Logger();
    /**
     * Static and changed by tag(), so a new tag applies to every later single-argument call from
     * anywhere in the app.
     */
    private static String TAG = "GOLF_APP";

    private boolean DEBUG_MODE = true;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void init(boolean debugging) {
        DEBUG_MODE = debugging;
    }

    /**
     * Returns this so calls can be chained, as in tag("X").debug("msg"), but the tag stays set
     * after that call.
     */
    public Logger tag(String tag) {
        TAG = tag;
        return this;
    }

    /**
     * The single-argument forms use the current shared TAG; the two-argument forms leave TAG
     * unchanged.
     */
    public void verbose(String msg) {
        verbose(TAG, msg);
    }

    public void verbose(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.v(tag, msg);
        }
    }

    public void debug(String msg) {
        debug(TAG, msg);
    }

    public void debug(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.d(tag, msg);
        }
    }

    public void info(String msg) {
        info(TAG, msg);
    }

    public void info(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.i(tag, msg);
        }
    }

    public void warning(String msg) {
        warning(TAG, msg);
    }

    public void warning(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.w(tag, msg);
        }
    }

    public void error(String msg) {
        error(TAG, msg);
    }

    public void error(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.e(tag, msg);
        }
    }

}
