/*
 * The shared single-thread executor for reminder work (channel calls, receivers and the
 * background job), and the time of the last schedule replace.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReminderExecutor {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static volatile long lastReplaceAt;
}
