/*
 * Answers an incoming method call: each outcome is encoded with the codec of the channel that the
 * incoming adapter serves and handed to the raw reply. Not implemented is a null reply.
 */
package unnamed;

public class CallResult implements MethodResult {
    public final int kind;
    public final ReminderPlugin incoming;
    public final ByteReply reply;

    public CallResult(int kind, ReminderPlugin incoming, ByteReply reply) {
        this.kind = kind;
        this.incoming = incoming;
        this.reply = reply;
    }

    private CallCodec codec() {
        return (CallCodec) ((Channel) incoming.secondary).codec;
    }

    @Override
    public void success(Object result) {
        reply.reply(codec().encodeSuccessEnvelope(result));
    }

    @Override
    public void error(String code, String message, Object details) {
        reply.reply(codec().encodeErrorEnvelope(code, message, details));
    }

    @Override
    public void notImplemented() {
        reply.reply(null);
    }
}
