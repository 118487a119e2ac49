/*
 * mapCapacity sizes a hash map so a given count fits under load factor 0.75, and mapOf builds an
 * insertion-ordered map from pairs.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public abstract class MapUtilsKt extends ThreadContextUtils {
    public static final int mapCapacity(int i) {
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        if (i < 1073741824) {
            // For example 4 gives 4 / 0.75 + 1 = 6.33, truncated to 6; from 2^30 upward the result
            // is Integer.MAX_VALUE.
            return (int) ((((float) i) / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static Map mapOf(Pair... pairs) {
        // No pairs returns the shared BuildingMap.EMPTY; for duplicate keys the later pair's value
        // wins.
        if (pairs.length > 0) {
            Map linkedHashMap = new LinkedHashMap(mapCapacity(pairs.length));
            int length = pairs.length;
            int i = 0;
            while (i < length) {
                Pair pair = pairs[i];
                i++;
                linkedHashMap.put(pair.getFirst(), pair.getSecond());
            }
            return linkedHashMap;
        }
        return BuildingMap.EMPTY;
    }
}
