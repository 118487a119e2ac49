/*
 * A continuation frame that can name the frame that called it (Kotlin's CoroutineStackFrame).
 */
package unnamed;

public interface StackFrame {
    StackFrame getCallerFrame();
}
