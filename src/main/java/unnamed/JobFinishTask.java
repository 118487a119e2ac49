/*
 * Ends a refresh job on its main thread: releases and finishes it, without reschedule, if it still
 * holds these parameters.
 */
package unnamed;

import android.app.job.JobParameters;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.ReminderRefreshJob;

public final class JobFinishTask implements Runnable {
    public final ReminderRefreshJob job;
    public final JobParameters params;
    public final int kind;

    public JobFinishTask(ReminderRefreshJob job, JobParameters params, int kind) {
        this.job = job;
        this.params = params;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (job.jobParams == params) {
            job.release();
            job.jobFinished(params, false);
        }
    }
}
