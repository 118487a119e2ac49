/*
 * Handles one decoded message of a message channel and answers it through the reply.
 */
package unnamed;

public interface MessageHandler {

    void onMessage(Object message, MessageReply reply);
}
