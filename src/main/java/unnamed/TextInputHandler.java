/*
 * Method handler of the flutter/textinput channel, bound to its owner. Text input is not served
 * here: every call is answered as not implemented.
 */
package unnamed;

public class TextInputHandler implements CallHandler {
    public final int kind;
    public final ReminderPlugin owner;

    public TextInputHandler(int kind, ReminderPlugin owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onMethodCall(ReminderPlugin call, MethodResult result) {
        result.notImplemented();
    }
}
