/*
 * Shared constants: EMPTY_LIST is the empty list.
 */
package unnamed;

import java.util.Collections;

public final class Constants {
    public static final Object EMPTY_LIST = Collections.emptyList();
}
