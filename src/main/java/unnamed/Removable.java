/*
 * A handle that can be removed from whatever it was registered with (kotlinx DisposableHandle).
 */
package unnamed;

public interface Removable {
    void remove();
}
