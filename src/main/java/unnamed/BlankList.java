/*
 * The shared empty, read-only list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class BlankList {

    public static final List INSTANCE = Collections.emptyList();
}
