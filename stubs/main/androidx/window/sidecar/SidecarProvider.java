/*
 * Stands in for the device vendor's sidecar library (androidx.window.sidecar), which the device
 * supplies at run time. Without a vendor library both calls throw, as the vendor stub jar does.
 */
package androidx.window.sidecar;

import android.content.Context;

public final class SidecarProvider {
    public static SidecarInterface getSidecarImpl(Context context) {
        throw new UnsupportedOperationException("Stub, replace with implementation.");
    }

    public static String getApiVersion() {
        throw new UnsupportedOperationException("Stub, replace with implementation.");
    }
}
