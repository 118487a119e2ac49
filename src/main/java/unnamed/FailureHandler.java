/*
 * Function adapter that casts its argument to Throwable, hands it to the bound receiver's
 * onFailure, and returns Unit.INSTANCE.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FailureHandler extends BoundReference implements Function1 {
    public FailureHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int extra) {
        super(arity, receiver, owner, name, signature, flags, extra);
    }

    @Override
    public final Object invoke(Object failure) {
        ((FailureSink) this.receiver).onFailure((Throwable) failure);
        return Unit.INSTANCE;
    }
}
