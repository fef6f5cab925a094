package se.valnovia.golf.adapters.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a BaseAdapter, filled from its item by bind.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called again each time a row is reused. Each subclass casts item to the type it shows.
     */
    public abstract void bind(Object item, int position);
}
