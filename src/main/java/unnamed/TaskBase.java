/*
 * A scheduler task (kotlinx Task): a Runnable with the time it was submitted and its mode.
 */
package unnamed;

public abstract class TaskBase implements Runnable {
    public long submissionTime;
    public TaskModes taskContext;

    public TaskBase(long submissionTime, TaskModes taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }
}
