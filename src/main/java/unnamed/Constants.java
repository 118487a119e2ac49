/*
 * Shared constants: DEFAULT_VALUE is the empty list.
 */
package unnamed;

import java.util.Collections;

public final class Constants {
    public static final Object DEFAULT_VALUE = Collections.emptyList();
}
