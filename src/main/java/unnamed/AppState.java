/*
 * Process-wide app state: whether MainActivity is started, which ReminderRefreshJob reads.
 */
package unnamed;

public final class AppState {

    public static volatile boolean inForeground;
}
