/*
 * A touch event aimed at the platform view with the given id.
 */
package unnamed;

public class ViewTouch {
    public int viewId;
}
