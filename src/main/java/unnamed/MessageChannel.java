/*
 * Contract for a named binary channel: send buffers with a reply, register or remove handlers, and
 * prepare codecs.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageChannel {

    void send(String str, ByteBuffer byteBuffer, ByteReply binaryReply);

    void register(String str, BinaryHandler methodCall);

    Codec prepare(Codec codec);

    void unregister(String str, BinaryHandler methodCall, Codec codec);
}
