/*
 * Told once whether a key event was handled.
 */
package unnamed;

public interface KeyHandledCallback {

    void onHandled(boolean handled);
}
