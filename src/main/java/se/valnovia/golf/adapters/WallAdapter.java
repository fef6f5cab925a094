/*
 * Feeds the home wall's RecyclerView with one mixed list laid out in sections: wall menu items
 * first, then golf courses, then news. While news loads, a loader wheel sits where news begins.
 * Two counters mark the section borders, menuItemsPosition for the next menu item and newsPosition
 * for the start of news, and the insert methods move them. Each object's class picks its view type
 * and holder.
 */
package se.valnovia.golf.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.valnovia.golf.R;
import se.valnovia.golf.adapters.viewHolders.BaseViewHolder;
import se.valnovia.golf.adapters.viewHolders.wall.FieldViewHolder;
import se.valnovia.golf.adapters.viewHolders.wall.LoaderWheelViewHolder;
import se.valnovia.golf.adapters.viewHolders.wall.WallMenuItemHolder;
import se.valnovia.golf.models.LoaderWheel;
import se.valnovia.golf.models.ValnoviaGolfCourse;
import se.valnovia.golf.models.WallMenuItem;

/**
 * Adapter to fill the list of wall items
 */
public class WallAdapter extends BaseAdapter {

    /**
     * View type ids; 1 is already taken by ITEM_TYPE_HEADER in BaseAdapter.
     */
    protected final static int ITEM_TYPE_FIELD = 2;
    protected final static int ITEM_TYPE_MENU_ITEM = 3;
    protected final static int ITEM_TYPE_LOADER_WHEEL = 4;

    /**
     * Menu items occupy indices below menuItemsPosition, and courses those from menuItemsPosition
     * up to newsPosition; the counters change only through the add methods below.
     */
    private int newsPosition = 0;
    private int menuItemsPosition = 0;

    public WallAdapter(Context context, List<Object> wallLiveStreamEvents) {
        super(context, wallLiveStreamEvents);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseViewHolder baseViewHolder;
        switch (viewType) {
            case ITEM_TYPE_FIELD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_field, parent, false);
                baseViewHolder = new FieldViewHolder(context, view);
                break;
            case ITEM_TYPE_MENU_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_wall_menu_item, parent, false);
                baseViewHolder = new WallMenuItemHolder(context, view);
                break;
            case ITEM_TYPE_LOADER_WHEEL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loader, parent, false);
                baseViewHolder = new LoaderWheelViewHolder(context, view);
                break;
            default:
                // Unknown view types, including the 0 returned for unrecognised objects, get a
                // course tile.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_field, parent, false);
                baseViewHolder = new FieldViewHolder(context, view);
                break;
        }
        return baseViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Three view types: golf course, wall menu item and loader wheel
        if (adapterList.get(position) instanceof ValnoviaGolfCourse) {
            return ITEM_TYPE_FIELD;
        } else if (adapterList.get(position) instanceof WallMenuItem) {
            return ITEM_TYPE_MENU_ITEM;
        } else if (adapterList.get(position) instanceof LoaderWheel) {
            return ITEM_TYPE_LOADER_WHEEL;
        }
        // Falls through to RecyclerView's default of 0 for any other class.
        return super.getItemViewType(position);
    }

    public void addGolfMenuItem(WallMenuItem wallMenuItem) {
        // Example: with 2 menu items and 3 courses, the counters are 2 and 5. A new menu item goes
        // to index 2, and they become 3 and 6, since the courses and news shift down by one.
        appendObjectAtPosition(menuItemsPosition, wallMenuItem);
        menuItemsPosition = menuItemsPosition + 1;
        newsPosition = newsPosition + 1;
    }

    public void addNewsItems(List<Object> newsList) {
        // Appended at the end, so newsPosition, where the news start, stays as it is.
        appendObjectsAtEnd(newsList);
    }

    public void addGolfCourse(ValnoviaGolfCourse golfCourse) {
        if (golfCourse != null) {
            // Inserted at the end of the course section, then the whole list is sorted. The
            // comparator orders two courses by name, ignoring case, and treats every other pair as
            // equal; the sort runs before notifyDataSetChanged, so the view is refreshed once with
            // the final order.
            adapterList.add(newsPosition, golfCourse);
            Collections.sort(adapterList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    int ret = 0;
                    if (o1 instanceof ValnoviaGolfCourse
                            && o2 instanceof ValnoviaGolfCourse) {
                        ret = ((ValnoviaGolfCourse) o1).getName().compareToIgnoreCase(((ValnoviaGolfCourse) o2).getName());
                    }

                    return ret;
                }

            });
            notifyDataSetChanged();
            newsPosition = newsPosition + 1;
        }
    }

    public void addNewsLoaderWheel(final Object loaderObj) {
        boolean alreadyAdded = false;
        // Scans the whole list so that at most one loader wheel is added through this method.
        for (Object object : adapterList) {
            if (object instanceof LoaderWheel) {
                alreadyAdded = true;
            }
        }
        if (!alreadyAdded) {
            // Placed at newsPosition, the first news slot, ahead of any news already shown; the
            // counters are not moved.
            appendObjectAtPosition(newsPosition, loaderObj);
        }
    }

    public void removeNewsLoaderWheel() {
        // Searches from the end and removes only the last loader wheel found; the view is
        // refreshed even when none was found.
        for (int index = adapterList.size() - 1; index >= 0; index--) {

            if (adapterList.get(index) instanceof LoaderWheel) {
                LoaderWheel loaderWheel = (LoaderWheel) adapterList.get(index);
                adapterList.remove(loaderWheel);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
