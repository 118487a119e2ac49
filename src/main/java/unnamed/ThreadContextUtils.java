/*
 * kotlinx's thread context functions, and the stack-trace trim of a lateinit failure. No thread
 * context elements exist here, so updating the thread context does nothing.
 */
package unnamed;

import java.util.Arrays;

public abstract class ThreadContextUtils {
    public static final NamedToken NO_THREAD_ELEMENTS = new NamedToken("NO_THREAD_ELEMENTS");

    /** The number of thread context elements in context: always 0. */
    public static Object threadContextElements(CoroutineContext context) {
        return 0;
    }

    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        return NO_THREAD_ELEMENTS;
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
    }

    /** Drops the stack frames up to and including the last one of the class named className. */
    public static Throwable sanitizeStackTrace(Throwable th, String className) {
        StackTraceElement[] trace = th.getStackTrace();
        int last = -1;
        for (int i = 0; i < trace.length; i++) {
            if (className.equals(trace[i].getClassName())) {
                last = i;
            }
        }
        th.setStackTrace(Arrays.copyOfRange(trace, last + 1, trace.length));
        return th;
    }
}
