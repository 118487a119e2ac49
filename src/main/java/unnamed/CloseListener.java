/*
 * Called once when a ChannelBuffer closes, with the close cause or null.
 */
package unnamed;

public interface CloseListener {
    void onClosed(Throwable cause);
}
