/*
 * A coroutine context (Kotlin's CoroutineContext): get looks up the element stored under a key.
 */
package unnamed;

public interface CoroutineContext {
    Object get(Object key);
}
