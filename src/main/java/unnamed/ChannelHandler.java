/*
 * Method handler of a flutter/* system channel, bound to its owner; kind names the role (14
 * platform, 9 localization, 23 process text, 13 the platform plugin's handler). delegate is the
 * object the channel's calls are meant for. No such call is served here: each is answered as not
 * implemented.
 */
package unnamed;

public class ChannelHandler implements CallHandler {
    public final int kind;
    public final ReminderPlugin owner;
    public Object delegate;

    public ChannelHandler(int kind, ReminderPlugin owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onMethodCall(ReminderPlugin call, MethodResult result) {
        result.notImplemented();
    }
}
