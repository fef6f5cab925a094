package com.minevel.utilities;

import android.view.Display;

/**
 * Constants for use within the SDK
 *
 */
public class Constants {

    /**
     * Global mutable values with these defaults until something in the SDK assigns them.
     */
    public static Display display = null; // android display object ref
    public static int statusBarHeight = 0; // statusbar height
    public static int navigationBarHeight = 0; // soft button row height
    public static boolean deviceIsTablet = false; // device is a tablet
    public static boolean statusBarDefaultState = true; // default for softnav - true is visible
}
