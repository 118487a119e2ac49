/*
 * A messenger's task queue type (MessageChannel), and the home of jobKey, the key under which a
 * coroutine context holds its job.
 */
package unnamed;

public interface Codec {
    NamedToken jobKey = new NamedToken("Job");
}
