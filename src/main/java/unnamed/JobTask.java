/*
 * First step of a background refresh, run on the shared executor: reads the settings and hands
 * them to ReminderTask kind 2 on the job's main handler, which starts the engine or finishes the
 * job when there are none.
 */
package unnamed;

import android.app.job.JobParameters;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.ReminderRefreshJob;

public final class JobTask implements Runnable {
    public final ReminderRefreshJob job;
    public final JobParameters params;
    public final int kind;

    public JobTask(ReminderRefreshJob job, JobParameters params, int kind) {
        this.job = job;
        this.params = params;
        this.kind = kind;
    }

    @Override
    public void run() {
        job.handler.post(new ReminderTask(job, params, CommonUtils.readSettings(job.getApplicationContext()), 2));
    }
}
