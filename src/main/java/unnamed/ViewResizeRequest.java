/*
 * A request to resize the platform view with the given id.
 */
package unnamed;

public class ViewResizeRequest {
    public int viewId;
}
