/*
 * A continuation (Kotlin's Continuation): it has a coroutine context and is resumed with an
 * outcome, which is either a plain value or a FailedResult.
 */
package unnamed;

public interface ContinuationHandle {
    CoroutineContext getCoroutineContext();

    void resumeWith(Object result);
}
