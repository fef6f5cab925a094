/*
 * Mutable data for one navigation drawer row: title, resource id, logo string, divider flag, click
 * listener, string id and active flag. Each is read and written through plain accessors, and
 * nothing checks values between them.
 */
package se.valnovia.golf.models;

import se.valnovia.golf.adapters.NavigationDrawerItemAdapter;

public class NavigationDrawerItemModel {
    private String itemTitle;
    private int itemResourceId;
    private String itemLogo;
    private boolean hasDivider;
    private NavigationDrawerItemAdapter.OnNavigationItemClickListener onNavigationItemClickListener;
    private String itemId;
    /**
     * Starts as false; only setActive changes it.
     */
    private boolean isActive = false;

    /**
     * Leaves every field at its default: title, logo, id and listener are null, the resource id is
     * 0, there is no divider and the row is inactive.
     */
    public NavigationDrawerItemModel() {

    }
    /**
     * Sets only id, title, resource id and logo. The divider flag, listener and active flag keep
     * their defaults until their setters are called.
     */
    public NavigationDrawerItemModel(String id, String title, int resourceId, String logo) {
        this.itemId = id;
        this.itemTitle = title;
        this.itemResourceId = resourceId;
        this.itemLogo = logo;
    }

    public void setItemTitle(String title){
       this.itemTitle = title;
    }
    public String getItemTitle(){
       return this.itemTitle;
    }

    public void setItemResourceId(int resourceId){
       this.itemResourceId = resourceId;
    }
    public int getItemResourceId(){
       return this.itemResourceId;
    }

    public void setItemLogo(String logo){
       this.itemLogo = logo;
    }
    public String getItemLogo(){
        return this.itemLogo;
    }

    public void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }
    /**
     * Named without the "get" or "is" prefix, so tools that look for bean-style getters will not
     * find this property.
     */
    public boolean hasDivider() {
        return this.hasDivider;
    }

    public NavigationDrawerItemAdapter.OnNavigationItemClickListener getOnNavigationItemClickListener() {
        return onNavigationItemClickListener;
    }

    public void setOnNavigationItemClickListener(NavigationDrawerItemAdapter.OnNavigationItemClickListener onNavigationItemClickListener) {
        this.onNavigationItemClickListener = onNavigationItemClickListener;
    }

    /**
     * getId and setId read and write the field itemId, the same value the four-argument
     * constructor takes as id.
     */
    public String getId() {
        return itemId;
    }

    public void setId(String id) {
        itemId = id;
    }

    public boolean isActive() {
        return this.isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }
}
