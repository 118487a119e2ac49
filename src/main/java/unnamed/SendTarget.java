/*
 * The sending side of a channel (kotlinx SendChannel): trySend offers one element
 * and returns Unit.INSTANCE, or a FailedResult when the channel is closed.
 */
package unnamed;

public interface SendTarget {
    Object trySend(Object element);
}
