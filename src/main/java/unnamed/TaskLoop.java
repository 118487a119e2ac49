/*
 * A thread's event loop (kotlinx EventLoop). useCount counts the loop's users; an unconfined user
 * counts 1 << 32, so useCount >= 1 << 32 means an unconfined resume is running on this thread and
 * further ones wait in unconfinedQueue. current() gives the calling thread's loop, creating a
 * ThreadContext for it on first use.
 */
package unnamed;

public abstract class TaskLoop {
    private static final ThreadLocal<TaskLoop> CURRENT = ThreadLocal.withInitial(() -> new ThreadContext(Thread.currentThread()));
    public long useCount;
    public TaskQueue unconfinedQueue;

    public static TaskLoop current() {
        return CURRENT.get();
    }

    public abstract Thread getThread();

    public final void incrementUseCount(boolean unconfined) {
        useCount += unconfined ? 1L << 32 : 1L;
    }

    /** Undoes incrementUseCount(true), the only increment made. */
    public final void decrementUseCount() {
        useCount -= 1L << 32;
    }

    /** Runs one queued task; false when none is left. */
    public final boolean processUnconfinedEvent() {
        TaskQueue queue = unconfinedQueue;
        Object task = queue == null ? null : queue.pollFirst();
        if (task == null) {
            return false;
        }
        ((Runnable) task).run();
        return true;
    }
}
