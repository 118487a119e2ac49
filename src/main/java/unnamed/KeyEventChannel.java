/*
 * The flutter/keyevent channel: key events go out on channel as messages, and the framework
 * answers each with {"handled": boolean}.
 */
package unnamed;

public class KeyEventChannel {
    public Channel channel;
}
