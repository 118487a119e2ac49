/*
 * An iterator over a channel's elements (kotlinx ChannelIterator).
 */
package unnamed;

public interface ChannelCursor {
}
