/*
 * A document location the user picked: its URI, the request it was picked for, and when.
 */
package unnamed;

import android.net.Uri;

public final class SaveTarget {
    public final Uri uri;
    public final Object request;
    public final long pickedAt;

    public SaveTarget(Uri uri, Object request, long pickedAt) {
        this.uri = uri;
        this.request = request;
        this.pickedAt = pickedAt;
    }
}
