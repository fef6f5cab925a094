/*
 * A TextView that sets the typeface held in ValnoviaGolf.ROBOTO_BOLD as soon as it is inflated
 * from a layout.
 */
package se.valnovia.golf.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import se.valnovia.golf.application.ValnoviaGolf;

public class Roboto_Bold_Text_View extends TextView {

    public Roboto_Bold_Text_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ValnoviaGolf.ROBOTO_BOLD);
    }

}
