/*
 * Receives a failure.
 */
package unnamed;

public interface FailureSink {

    void onFailure(Throwable failure);
}
