/*
 * Function adapter that casts its argument to Throwable, hands it to the bound receiver's
 * onFailure, and returns UnitValue.INSTANCE.
 */
package unnamed;

public final class FailureHandler extends BoundReference implements UnaryFunction {
    public FailureHandler(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, obj, cls, str, str2, i2, i3);
    }

    @Override // unnamed.UnaryFunction
    public final Object invoke(Object obj) {
        ((FailureSink) this.receiver).onFailure((Throwable) obj);
        return UnitValue.INSTANCE;
    }
}
