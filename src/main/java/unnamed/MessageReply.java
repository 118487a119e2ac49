/*
 * Receives the decoded reply to a message sent on a message channel.
 */
package unnamed;

public interface MessageReply {

    void reply(Object reply);
}
