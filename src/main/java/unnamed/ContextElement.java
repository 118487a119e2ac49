/*
 * A context element that sets thread state while a coroutine runs (kotlinx ThreadContextElement).
 */
package unnamed;

public interface ContextElement {
}
