/*
 * The cancellation of a job (kotlinx JobCancellationException): a message, an optional cause and
 * the job it belongs to, which toString names.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancelledException extends CancellationException {
    public final JobSupport job;

    public JobCancelledException(String message, Throwable cause, JobSupport job) {
        super(message);
        initCause(cause);
        this.job = job;
    }

    @Override
    public String toString() {
        return super.toString() + "; job=" + job;
    }
}
