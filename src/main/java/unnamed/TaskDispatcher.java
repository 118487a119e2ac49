/*
 * Runs coroutine tasks (kotlinx CoroutineDispatcher); by default every resume is dispatched.
 */
package unnamed;

public abstract class TaskDispatcher {
    public boolean isDispatchNeeded() {
        return true;
    }

    public abstract void dispatch(CoroutineContext context, Runnable block);
}
