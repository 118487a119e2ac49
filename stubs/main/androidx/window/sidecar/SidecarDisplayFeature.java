/*
 * Stands in for the device vendor's sidecar library: a display feature and its (empty) rect.
 */
package androidx.window.sidecar;

import android.graphics.Rect;

public final class SidecarDisplayFeature {
    private final Rect rect = new Rect();

    public Rect getRect() {
        return this.rect;
    }
}
