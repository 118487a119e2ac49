/*
 * A suspending function's continuation (Kotlin's ContinuationImpl): resumeWith runs invokeSuspend
 * with the outcome and, unless it suspends again, passes its result, or what it threw as a
 * FailedResult, on to the completion it was created with.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class Delegate implements ContinuationHandle, StackFrame {
    public final ContinuationHandle completion;
    public final CoroutineContext context;

    public Delegate(ContinuationHandle completion) {
        this.completion = completion;
        this.context = completion == null ? null : completion.getCoroutineContext();
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }

    @Override
    public StackFrame getCallerFrame() {
        return completion instanceof StackFrame ? (StackFrame) completion : null;
    }

    @Override
    public final void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return;
            }
        } catch (Throwable th) {
            outcome = new FailedResult(th);
        }
        completion.resumeWith(outcome);
    }
}
