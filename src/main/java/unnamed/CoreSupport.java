/*
 * Process-wide switches; backgroundDisabled keeps the background engine from starting.
 * handleException reports a coroutine failure nobody handled to the current thread's
 * uncaught-exception handler.
 */
package unnamed;

public final class CoreSupport {

    public static volatile boolean backgroundDisabled;

    public static void handleException(CoroutineContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
