/*
 * The handle for "nothing registered" (kotlinx NonDisposableHandle); removing it does nothing.
 */
package unnamed;

public final class Marker implements Removable {
    public static final Marker INSTANCE = new Marker();

    @Override
    public void remove() {
    }
}
