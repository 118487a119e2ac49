/*
 * Method codec contract: turns method calls and their success or error envelopes into bytes and
 * back. decodeEnvelope answers the given result with what an envelope holds.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface CallCodec {

    ByteBuffer encodeMethodCall(ReminderPlugin call);

    ReminderPlugin decodeCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message, Object details);

    /** The error envelope with code "error", the message, null details and a stack trace. */
    ByteBuffer encodeError(String message, String stacktrace);

    void decodeEnvelope(ByteBuffer envelope, MethodResult result);
}
