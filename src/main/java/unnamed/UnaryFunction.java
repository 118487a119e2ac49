/*
 * A function of one argument (Kotlin's Function1).
 */
package unnamed;

public interface UnaryFunction {
    Object invoke(Object arg);
}
