/*
 * An EditText that sets the typeface held in ValnoviaGolf.ROBOTO_REGULAR as soon as it is inflated
 * from a layout.
 */
package se.valnovia.golf.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import se.valnovia.golf.application.ValnoviaGolf;

public class Roboto_Regular_Edit_Text extends EditText {

    public Roboto_Regular_Edit_Text(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ValnoviaGolf.ROBOTO_REGULAR);
    }

}
