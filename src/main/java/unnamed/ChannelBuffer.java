/*
 * An unlimited channel buffer (kotlinx BufferedChannel). It closes once; a cancel also drops the
 * queued elements. On closing it runs the close handshake on closeHandler: an empty slot becomes
 * HANDLER_CLOSED, and a registered CloseListener is replaced by HANDLER_INVOKED and called with
 * the close cause.
 */
package unnamed;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Unit;

public final class ChannelBuffer {
    public static final NamedToken HANDLER_CLOSED = new NamedToken("CLOSE_HANDLER_CLOSED");
    public static final NamedToken HANDLER_INVOKED = new NamedToken("CLOSE_HANDLER_INVOKED");
    public static final AtomicReferenceFieldUpdater closeHandlerUpdater = AtomicReferenceFieldUpdater.newUpdater(ChannelBuffer.class, Object.class, "closeHandler");
    private volatile Object closeHandler;
    private final LinkedList<Object> elements = new LinkedList<>();
    private boolean closed;
    private Throwable closeCause;

    /** True when this call closed the buffer. */
    public boolean closeOrCancel(Throwable cause, boolean cancel) {
        synchronized (this) {
            if (cancel) {
                elements.clear();
            }
            if (closed) {
                return false;
            }
            closed = true;
            closeCause = cause;
        }
        Object handler;
        do {
            handler = closeHandlerUpdater.get(this);
        } while (!closeHandlerUpdater.compareAndSet(this, handler, handler == null ? HANDLER_CLOSED : HANDLER_INVOKED));
        if (handler != null) {
            ((CloseListener) handler).onClosed(cause);
        }
        return true;
    }

    public synchronized Throwable closeCause() {
        return closeCause;
    }

    public synchronized Object trySend(Object element) {
        if (closed) {
            return new FailedResult(closeCause != null ? closeCause : new IllegalStateException("Channel was closed"));
        }
        elements.addLast(element);
        return Unit.INSTANCE;
    }
}
