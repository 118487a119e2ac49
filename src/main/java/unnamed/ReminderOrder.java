/*
 * Orders reminder maps by their "at" time, soonest first, then by key.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

public final class ReminderOrder implements Comparator<Object> {

    @Override
    public int compare(Object first, Object second) {
        Map a = (Map) first;
        Map b = (Map) second;
        int byTime = Long.compare(((Number) a.get("at")).longValue(), ((Number) b.get("at")).longValue());
        return byTime != 0 ? byTime : String.valueOf(a.get("key")).compareTo(String.valueOf(b.get("key")));
    }
}
