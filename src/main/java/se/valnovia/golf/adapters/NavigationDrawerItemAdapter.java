/*
 * Renders drawer rows from a list of NavigationDrawerItemModel objects. Each row shows a title and
 * an icon and forwards its click to the listener held by its model. The icon comes from a local
 * resource when the model has a resource id; otherwise a logo URL is loaded with Picasso. Active
 * rows are tinted white. reloadAdapterData swaps the list contents in place and redraws.
 */
package se.valnovia.golf.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import se.valnovia.golf.R;
import se.valnovia.golf.models.NavigationDrawerItemModel;

/**
 * Shows a list of items that will be displayed on a navigation drawer.
 */
public class NavigationDrawerItemAdapter extends ArrayAdapter<NavigationDrawerItemModel> {

    private final List<NavigationDrawerItemModel> list;

    private final LayoutInflater layoutInflater;

    public NavigationDrawerItemAdapter(Context context, List<NavigationDrawerItemModel> objects) {
        super(context, R.layout.navigation_drawer_item, objects);
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View itemView;
        final NavigationDrawerItemModel navigationDrawerItemModel = list.get(position);
        // Inflates a row only when there is no recycled one to reuse.
        if (convertView == null) {
            itemView = layoutInflater.inflate(R.layout.navigation_drawer_item, parent, false);
        } else {
            itemView = convertView;
        }

        LinearLayout navigationDrawerItem = itemView.findViewById(R.id.navigation_drawer_item);
        // A new listener is set on every bind, so a recycled row calls the model for its current
        // position, not an earlier one.
        navigationDrawerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationDrawerItemModel.getOnNavigationItemClickListener().onClick(itemView, navigationDrawerItemModel);
            }
        });

        TextView itemTitle = itemView.findViewById(R.id.navigation_drawer_item_title);
        itemTitle.setText(navigationDrawerItemModel.getItemTitle());

        ImageView imageView = itemView.findViewById(R.id.navigation_drawer_item_image);

        if (navigationDrawerItemModel.isActive()) {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            // The filter is cleared for inactive rows because a recycled row may still carry the
            // white tint from an active item.
            imageView.setColorFilter(null);
        }

        int itemResourceId = navigationDrawerItemModel.getItemResourceId();
        // A resource id of 0 means no local icon, so the logo URL is tried. When that is null too,
        // no load starts and the view keeps the image it already has.
        if (itemResourceId != 0) {
            // load item icon from resources
            Picasso.with(getContext())
                    .load(itemResourceId)
                    .into(imageView);
        } else {
            // load item icon from the web
            String itemLogo = navigationDrawerItemModel.getItemLogo();
            if (itemLogo != null) {
                // Resized to 136 by 136 pixels, with corners of radius 20 and no margin.
                Picasso.with(getContext())
                        .load(itemLogo) // round the corners as well and resize to specific size
                        .resize(136, 136)
                        .transform(new RoundedCornersTransformation(20, 0))
                        .into(imageView);
            }
        }
        return itemView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NavigationDrawerItemModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getPosition(NavigationDrawerItemModel item) {
        return list.indexOf(item);
    }

    /**
     * Clears and refills the same list instance, so the references held by this adapter stay
     * valid. Passing getList itself would leave the list empty, because clear runs first.
     */
    public void reloadAdapterData(List<NavigationDrawerItemModel> menuItems) {
        list.clear();
        list.addAll(menuItems);
        notifyDataSetChanged();
    }

    public List<NavigationDrawerItemModel> getList() {
        return list;
    }

    /**
     * Implemented per model and called with the row view and that model when the row is tapped.
     */
    public interface OnNavigationItemClickListener {
        public void onClick(View view, NavigationDrawerItemModel model);
    }
}
