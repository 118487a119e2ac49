/*
 * Finds Throwable's public addSuppressed(Throwable) method by reflection, once at class load, and
 * keeps it in addSuppressedMethod, which stays null when no such method exists.
 */
package unnamed;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableReflection {
    public static final Method addSuppressedMethod;

    static {
        Method method;
        Method[] methods = Throwable.class.getMethods();
        int length = methods.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                // Reaching the end without a match leaves method null.
                method = null;
                break;
            }
            method = methods[i];
            // Matches the name first, then requires exactly one parameter of type Throwable, so an
            // overload with any other signature is skipped.
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 1 && Intrinsics.areEqual(parameterTypes[0], Throwable.class)) {
                    break;
                }
            }
            i++;
        }
        addSuppressedMethod = method;
        // Also scans for getSuppressed; the result is not kept.
        int length2 = methods.length;
        int i2 = 0;
        while (true) {
            if (i2 < length2) {
                if (Intrinsics.areEqual(methods[i2].getName(), "getSuppressed")) {
                    break;
                }
                i2++;
            } else {
                break;
            }
        }
    }
}
