/*
 * First-in first-out queue of tasks waiting for a TaskLoop.
 */
package unnamed;

import java.util.ArrayDeque;

public final class TaskQueue extends ArrayDeque<Object> {
}
