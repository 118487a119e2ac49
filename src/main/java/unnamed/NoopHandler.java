/*
 * Consumer backend that hands every attaching consumer a StateHolder with Constants.EMPTY_LIST
 * and does nothing on detach.
 */
package unnamed;

import android.content.Context;

public final class NoopHandler implements ConsumerBackend {
    @Override
    public final void onDetached(ValueConsumer consumer) {
    }

    @Override
    public final void onAttached(Context context, Object callbackContext, ValueConsumer consumer) {
        consumer.accept(new StateHolder(Constants.EMPTY_LIST));
    }
}
