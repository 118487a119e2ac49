/*
 * Message codec contract of a message channel: one value to bytes and back.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ValueCodec {

    ByteBuffer encode(Object message);

    Object decode(ByteBuffer message);
}
