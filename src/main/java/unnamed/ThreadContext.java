/*
 * TaskLoop whose thread is fixed at construction and returned unchanged by getThread.
 */
package unnamed;

public final class ThreadContext extends TaskLoop {
    public final Thread thread;

    public ThreadContext(Thread thread) {
        this.thread = thread;
    }

    @Override
    public final Thread getThread() {
        return this.thread;
    }
}
