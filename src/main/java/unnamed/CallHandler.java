/*
 * Handles a decoded method call (primary is the method name, secondary the arguments) and answers
 * it once through the result.
 */
package unnamed;

public interface CallHandler {

    void onMethodCall(ReminderPlugin call, MethodResult result);
}
