/*
 * A scheduler task's mode (kotlinx TaskContext); NON_BLOCKING is the only one.
 */
package unnamed;

public final class TaskModes {
    public static final TaskModes NON_BLOCKING = new TaskModes();
}
