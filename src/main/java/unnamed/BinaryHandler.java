/*
 * Handles the binary messages that arrive on one channel name and answers each through its reply.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryHandler {

    void onMessage(ByteBuffer message, ByteReply reply);
}
