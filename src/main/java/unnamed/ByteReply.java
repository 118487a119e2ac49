/*
 * Receives the encoded reply to a binary message; null means the other side has no handler.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ByteReply {

    void reply(ByteBuffer reply);
}
