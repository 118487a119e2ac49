/*
 * Function adapter that casts its argument to Throwable, hands it to the bound receiver's
 * onFailure, and returns Unit.INSTANCE.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FailureHandler extends BoundReference implements Function1 {
    public FailureHandler(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, obj, cls, str, str2, i2, i3);
    }

    @Override
    public final Object invoke(Object obj) {
        ((FailureSink) this.receiver).onFailure((Throwable) obj);
        return Unit.INSTANCE;
    }
}
