/*
 * Emits a channel's elements into a flow collector (kotlinx emitAll). Nothing in the tree can
 * reach it, so it only cancels a channel it was to consume and then throws.
 */
package unnamed;

public final class FlowChannels {
    public static Object emitAll(FlowSink sink, MessageSource channel, boolean consume, ContinuationHandle continuation) {
        if (consume && channel != null) {
            channel.cancel(null);
        }
        throw new UnsupportedOperationException("emitAll is not supported");
    }
}
