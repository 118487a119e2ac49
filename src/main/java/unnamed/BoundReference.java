/*
 * Base of a function reference bound to a receiver (Kotlin's FunctionReferenceImpl role). The
 * other constructor arguments only describe the referenced function and are not kept.
 */
package unnamed;

public abstract class BoundReference {
    protected final Object receiver;

    public BoundReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int extra) {
        this.receiver = receiver;
    }
}
