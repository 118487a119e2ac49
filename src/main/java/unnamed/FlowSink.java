/*
 * The collector a flow emits into (kotlinx FlowCollector).
 */
package unnamed;

public interface FlowSink {
}
