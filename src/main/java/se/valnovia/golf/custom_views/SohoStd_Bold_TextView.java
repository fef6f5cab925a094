/*
 * A TextView that sets the typeface held in ValnoviaGolf.SOHOSTD_BOLD as soon as it is inflated
 * from a layout.
 */
package se.valnovia.golf.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import se.valnovia.golf.application.ValnoviaGolf;

public class SohoStd_Bold_TextView extends TextView {

    public SohoStd_Bold_TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ValnoviaGolf.SOHOSTD_BOLD);
    }

}
