/*
 * Resumption state for FlowChannels.emitAll: its fields hold what that call keeps across
 * suspension, and invokeSuspend stores the result, sets the top bit of label and calls emitAll
 * again with itself.
 */
package unnamed;

public final class SuspendingContinuation extends Delegate {
    public FlowSink collector;
    public ChannelCursor iterator;
    public Object result;
    public MessageSource channel;
    public boolean started;
    public int label;

    public SuspendingContinuation(ContinuationHandle completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return FlowChannels.emitAll(null, null, false, this);
    }
}
