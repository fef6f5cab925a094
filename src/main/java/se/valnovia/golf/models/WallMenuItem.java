/*
 * Immutable wrapper around one of three wall menu entry kinds. The kind is fixed in the
 * constructor and read back through getWallMenuItemType.
 */
package se.valnovia.golf.models;

public class WallMenuItem {
    private WallMenuItemType wallMenuItemType;

    public enum WallMenuItemType {
        golfCard,
        fields,
        booking;
    }

    public WallMenuItemType getWallMenuItemType() {
        return wallMenuItemType;
    }

    public WallMenuItem(WallMenuItemType wallMenuItemType) {
        this.wallMenuItemType = wallMenuItemType;
    }
}
