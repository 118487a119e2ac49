/*
 * Key responder state: the physical keys held down, mapped to their logical keys (Long to Long).
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class EmbedderResponder {
    public final Map pressedKeys = new HashMap();
}
