/*
 * Shared unary predicate over sidecar display features that returns true when the feature's
 * rectangle touches the left or top edge; invoke casts its argument, so any other type throws
 * ClassCastException.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DisplayFeatureOriginFilter extends Lambda implements Function1 {
    public static final DisplayFeatureOriginFilter INSTANCE = new DisplayFeatureOriginFilter(1);

    public final Boolean isPinnedToLeftOrTop(SidecarDisplayFeature sidecarDisplayFeature) {
        // One edge at zero is enough, so a rect with left 0 and top 120 passes.
        return sidecarDisplayFeature.getRect().left == 0 || sidecarDisplayFeature.getRect().top == 0;
    }

    @Override
    public final Object invoke(Object obj) {
        return isPinnedToLeftOrTop((SidecarDisplayFeature) obj);
    }

    public DisplayFeatureOriginFilter(int arity) {
        super(arity);
    }
}
