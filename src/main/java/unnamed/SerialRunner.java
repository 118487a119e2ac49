/*
 * A serial task queue over an executor: queued tasks run one at a time, in order (each drain
 * step is a DispatchTask of kind 1).
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SerialRunner {
    public final Executor executor;
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    public final AtomicBoolean running = new AtomicBoolean(false);

    public SerialRunner(Executor executor) {
        this.executor = executor;
    }
}
