/*
 * Single-method callback that receives a continuation and an integer mode.
 */
package unnamed;

public interface EventHandler {
    void handle(ContinuationHandle continuation, int mode);
}
