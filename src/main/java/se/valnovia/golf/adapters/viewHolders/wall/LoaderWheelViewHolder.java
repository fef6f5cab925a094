/*
 * Tints a loading wheel's indeterminate drawable with the colour resource held by the LoaderWheel
 * item it is bound to.
 */
package se.valnovia.golf.adapters.viewHolders.wall;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;

import se.valnovia.golf.R;
import se.valnovia.golf.adapters.viewHolders.BaseViewHolder;
import se.valnovia.golf.models.LoaderWheel;

/**
 * The wheel shown while a list is loading, in the LoaderWheel's colour resource.
 */
public class LoaderWheelViewHolder extends BaseViewHolder {

    private final Context mContext;
    private final ProgressBar mWheel;

    public LoaderWheelViewHolder(Context context, View view) {
        super(view);
        mContext = context;
        mWheel = view.findViewById(R.id.loader_wheel);
    }

    @Override
    public void bind(Object item, int position) {
        // The item holds a resource id, which ContextCompat turns into a colour; SRC_IN keeps the
        // drawable's shape and replaces its colour.
        int color = ContextCompat.getColor(mContext, ((LoaderWheel) item).getColor());
        mWheel.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
