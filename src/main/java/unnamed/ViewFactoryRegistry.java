/*
 * Platform-view factories by view type name.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ViewFactoryRegistry {
    public final Map factories = new HashMap();
}
