/*
 * Holds a colour int and a long timestamp, each with a setter and a getter. The fields are
 * protected, so subclasses can reach them directly.
 */
package se.valnovia.golf.models;

public class LoaderWheel {
    protected int color;
    protected long timestamp;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
