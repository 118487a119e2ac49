/*
 * Orders reminder maps by their "at" time, soonest first, then by key. A map whose "at" is not a
 * number sorts after every other, so replaceSchedule skips it and arms the rest.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

public final class ReminderOrder implements Comparator<Object> {

    @Override
    public int compare(Object first, Object second) {
        Map a = (Map) first;
        Map b = (Map) second;
        Object atA = a.get("at");
        Object atB = b.get("at");
        int byTime = atA instanceof Number && atB instanceof Number
                ? Long.compare(((Number) atA).longValue(), ((Number) atB).longValue())
                : Boolean.compare(!(atA instanceof Number), !(atB instanceof Number));
        return byTime != 0 ? byTime : String.valueOf(a.get("key")).compareTo(String.valueOf(b.get("key")));
    }
}
