/*
 * The receiving side of a channel (kotlinx ReceiveChannel); cancel discards it.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface MessageSource {
    void cancel(CancellationException cause);
}
