/*
 * Contract for a named binary channel: send buffers with a reply, register or remove handlers, and
 * prepare codecs.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageChannel {

    void send(String str, ByteBuffer byteBuffer, k1 binaryReply);

    void register(String str, j1 methodCall);

    Codec prepare(Codec codec);

    void unregister(String str, j1 methodCall, Codec codec);
}
