/*
 * A request to create a platform view of the named view type.
 */
package unnamed;

public class ViewCreationRequest {
    public String viewType;
}
