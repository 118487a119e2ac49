/*
 * Shared helpers. The app part reads the background-refresh settings of reminder-background-v1 and
 * stores the status of the last background run there; paused holds background scheduling back.
 * The coroutine part holds the sentinels CLOSED, UNDEFINED and EMPTY_ACTIVE and the debug names
 * hexAddress and toDebugString.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class CommonUtils {
    public static final NamedToken CLOSED = new NamedToken("CLOSED");
    public static final NamedToken UNDEFINED = new NamedToken("UNDEFINED");
    public static final EmptyState EMPTY_ACTIVE = new EmptyState();

    public static volatile boolean paused;

    /** The settings a background run starts with, or null when no owner is set or both flags are off. */
    public static Map readSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("reminder-background-v1", Context.MODE_PRIVATE);
        String owner = prefs.getString("owner", null);
        boolean checkin = prefs.getBoolean("checkin", false);
        boolean homework = prefs.getBoolean("homework", false);
        if (owner == null || (!checkin && !homework)) return null;
        Map settings = new HashMap();
        settings.put("owner", owner);
        settings.put("checkin", checkin);
        settings.put("homework", homework);
        settings.put("generation", prefs.getString("generation", null));
        return settings;
    }

    public static void writeStatus(Context context, String status) {
        context.getSharedPreferences("reminder-background-v1", Context.MODE_PRIVATE).edit()
                .putString("status", status)
                .putLong("lastRun", System.currentTimeMillis())
                .commit();
    }

    public static String hexAddress(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static String toDebugString(Object obj) {
        return obj.getClass().getName() + '@' + hexAddress(obj);
    }
}
