/*
 * Called when a job completes, with the cause of its failure or null.
 */
package unnamed;

public interface CompletionCallback {
    void onCompletion(Throwable cause);
}
