/*
 * Contract for a named binary channel: send buffers with a reply, register or remove handlers, and
 * prepare codecs.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageChannel {

    void send(String channel, ByteBuffer message, ByteReply reply);

    void register(String channel, BinaryHandler handler);

    Codec prepare(Codec codec);

    void register(String channel, BinaryHandler handler, Codec queue);
}
