/*
 * Shared helpers (Kotlin's Intrinsics, closeFinally and addSuppressed; kotlinx's thread context
 * functions). No thread context elements exist here, so updating the thread context does nothing.
 */
package unnamed;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.util.Arrays;

public abstract class ThreadContextUtils {
    public static final NamedToken NO_THREAD_ELEMENTS = new NamedToken("NO_THREAD_ELEMENTS");

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void addSuppressed(Throwable cause, Throwable suppressed) {
        Method method = ThrowableReflection.addSuppressedMethod;
        if (cause != suppressed && method != null) {
            try {
                method.invoke(cause, suppressed);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    /** A failure while closing is added to cause, or thrown as it is when cause is null. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            if (cause == null) {
                rethrow(closeFailure);
            }
            addSuppressed(cause, closeFailure);
        }
    }

    private static <T extends Throwable> void rethrow(Throwable th) throws T {
        throw (T) th;
    }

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
