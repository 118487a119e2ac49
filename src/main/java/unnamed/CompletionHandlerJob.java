/*
 * Coroutine job that owns a ChannelBuffer and ties the buffer's lifetime to its own. Normal
 * completion closes the buffer, and cancellation cancels the buffer before the coroutine itself.
 * An exception that closing the buffer does not absorb is passed to the global handler.
 * registerHandler installs at most one close listener in the buffer's handler slot using
 * compare-and-set.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class CompletionHandlerJob extends CoroutineBase implements MessageSource, SendTarget {
    public final ChannelBuffer state;

    public CompletionHandlerJob(CoroutineContext context, ChannelBuffer state) {
        super(context, true);
        this.state = state;
    }

    @Override
    public final void onCompleted(Object obj) {
        this.state.closeOrCancel(null, false);
    }

    public final void registerHandler(CloseListener handler) {
        ChannelBuffer buffer = this.state;
        buffer.getClass();
        AtomicReferenceFieldUpdater updater = ChannelBuffer.closeHandlerUpdater;
        do {
            // Fast path: installs the handler when the slot is empty, retrying while the slot
            // still reads null.
            if (updater.compareAndSet(buffer, null, handler)) {
                return;
            }
        } while (updater.get(buffer) == null);
        Object current;
        while (true) {
            current = updater.get(buffer);
            NamedToken closed = ChannelBuffer.HANDLER_CLOSED;
            // Any value other than the closed marker is either another registered handler or the
            // invoked marker, and is reported after the loop.
            if (current != closed) {
                break;
            }
            NamedToken invoked = ChannelBuffer.HANDLER_INVOKED;
            do {
                // The buffer is already closed: claim the slot and run the handler right away.
                if (updater.compareAndSet(buffer, closed, invoked)) {
                    handler.onClosed(buffer.closeCause());
                    return;
                }
            } while (updater.get(buffer) == closed);
        }
        if (current == ChannelBuffer.HANDLER_INVOKED) {
            Checks.fail("Another handler was already registered and successfully invoked");
            return;
        }
        // The error message includes whatever object already occupies the slot.
        Checks.failWith(current, "Another handler is already registered: ");
    }

    @Override
    public final Object trySend(Object element) {
        return this.state.trySend(element);
    }

    @Override
    public final void handleException(Throwable th, boolean z) {
        // If closing the buffer with this cause succeeds, or z is set, nothing more happens.
        // Otherwise the exception goes to CoreSupport.handleException together with the job's
        // context.
        if (this.state.closeOrCancel(th, false) || z) {
            return;
        }
        CoreSupport.handleException(context, th);
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        Object current = getState();
        // Cancels only while the job has not failed and is not a finishing state that is already
        // completing. A null cause is replaced by a JobCancelledException built from
        // cancellationMessage.
        if (!(current instanceof CompletedExceptionally) && (!(current instanceof FinishingState) || !((FinishingState) current).isCompleting())) {
            if (cancellationException == null) {
                cancellationException = new JobCancelledException(cancellationMessage(), null, this);
            }
            cancelWith(cancellationException);
        }
    }

    @Override
    public final void cancelWith(CancellationException cause) {
        // The buffer is cancelled with the cause first, then the coroutine is cancelled with the
        // same cause.
        this.state.closeOrCancel(cause, true);
        cancelCoroutine(cause);
    }
}
