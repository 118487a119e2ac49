/*
 * Answers the background Dart side of a refresh job: configuration gives the settings the job
 * started with; complete hands the new plans and status to DeferredTask mode 1 on the shared
 * executor, which answers and then lets the job finish.
 */
package unnamed;

import android.app.job.JobParameters;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.ReminderRefreshJob;

import java.util.Map;

public final class ReminderCallHandler implements CallHandler {
    public final Map arguments;
    public final ReminderRefreshJob job;
    public final JobParameters params;

    public ReminderCallHandler(Map arguments, ReminderRefreshJob job, JobParameters params) {
        this.arguments = arguments;
        this.job = job;
        this.params = params;
    }

    @Override
    public void onMethodCall(ReminderPlugin call, MethodResult result) {
        if ("configuration".equals(call.primary)) {
            result.success(arguments);
        } else if ("complete".equals(call.primary) && call.secondary instanceof Map) {
            ReminderExecutor.executor.execute(new DeferredTask(job, params, arguments, (Map) call.secondary, result));
        } else {
            result.notImplemented();
        }
    }
}
