package se.valnovia.golf.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import se.valnovia.golf.adapters.viewHolders.BaseViewHolder;

/**
 * Base adapter that support various view-types in the same view
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    protected final static int ITEM_TYPE_HEADER = 1;
    protected Context context;
    protected final List<Object> adapterList;

    /**
     * Stores the caller's list itself, not a copy, so changes made through the adapter are seen by
     * the caller and the other way round.
     */
    public BaseAdapter(Context context, List<? extends Object> wallLiveStreamEvents) {
        this.context = context;
        this.adapterList = (List<Object>) wallLiveStreamEvents;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, final int position) {
        if (adapterList != null) {
            // Holders receive the position so they can lay out by index.
            viewHolder.bind(adapterList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // Unlike onBindViewHolder, there is no null check here; a null list throws.
        return adapterList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Drops the last element before appending, which keeps the size the same; on an empty list
     * removeLastElement throws.
     */
    public void addItemToAdapter(Object wallEvent) {
        removeLastElement();
        adapterList.add(wallEvent);
        notifyDataSetChanged();
    }

    public void addItemOnTopOfAdapter(Object wallEvent) {
        adapterList.add(0, wallEvent);
        notifyDataSetChanged();
    }

    public void removeItemAtFirstPosition(){
        adapterList.remove(0);
        notifyDataSetChanged();
    }

    /*REMOVES THE LAST ELEMENT AND ADDS THE OBJ AT THE TOP*/
    public void addItemToTopOfAdapter(Object wallEvent) {
        removeLastElement();
        adapterList.add(0, wallEvent);
        notifyDataSetChanged();
    }

    /*THIS WILL APPEND A OBJ AT SPECIFIC POSITION*/
    public void appendObjectAtPosition(int position, Object obj){
        if(obj != null){
            adapterList.add(position, obj);
            notifyDataSetChanged();
        }
    }

    /*THIS WILL APPEND A LIST OF OBJS AT SPECIFIC POSITION*/
    public void appendObjectsAtPosition(int position, List<Object> obj){
        if(obj != null){
            adapterList.addAll(position, obj);
            notifyDataSetChanged();
        }
    }

    /*THIS WILL APPEND A OBJ AT THE END OF THE LIST*/
    public void appendObjectAtEnd(Object obj){
        if(obj != null){
            adapterList.add(obj);
            notifyDataSetChanged();
        }
    }

    /*THIS WILL APPEND A LIST OF OBJS AT THE END OF THE LIST*/
    public void appendObjectsAtEnd(List<Object> obj){
        if(obj != null){
            adapterList.addAll(obj);
            notifyDataSetChanged();
        }
    }

    private void removeLastElement() {
        adapterList.remove(adapterList.size() - 1);
    }








}
