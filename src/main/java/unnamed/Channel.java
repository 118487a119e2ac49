/*
 * A named channel on a messenger. setHandler installs an incoming adapter (ReminderPlugin kind 1,
 * with this channel as secondary and the handler as primary) that decodes calls with this
 * channel's codec; invokeMethod sends a call the other way; send carries a plain message for
 * message-codec channels.
 */
package unnamed;

public class Channel {
    public final MessageChannel messenger;
    public final String name;
    public final Object codec;
    public final Object taskQueue;

    public Channel(MessageChannel messenger, String name) {
        this(messenger, name, BinaryCallCodec.DEFAULT, null);
    }

    public Channel(MessageChannel messenger, String name, Object codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    /** A null handler removes the channel's handler. */
    public void setHandler(CallHandler handler) {
        BinaryHandler adapter = handler == null ? null : new ReminderPlugin(1, this, handler);
        if (taskQueue == null) {
            messenger.register(name, adapter);
        } else {
            messenger.register(name, adapter, (Codec) taskQueue);
        }
    }

    /** A null callback sends the call without waiting for its answer. */
    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        CallCodec callCodec = (CallCodec) codec;
        messenger.send(name, callCodec.encodeMethodCall(new ReminderPlugin(method, arguments, 1, false)),
                callback == null ? null : reply -> {
                    if (reply == null) {
                        callback.notImplemented();
                    } else {
                        callCodec.decodeEnvelope(reply, callback);
                    }
                });
    }

    public void send(Object message, MessageReply callback) {
        ValueCodec valueCodec = (ValueCodec) codec;
        messenger.send(name, valueCodec.encode(message),
                callback == null ? null : reply -> callback.reply(valueCodec.decode(reply)));
    }
}
