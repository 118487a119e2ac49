/*
 * Base of function objects (Kotlin's Lambda): records how many arguments the function takes.
 */
package unnamed;

public abstract class LambdaBase {
    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }
}
