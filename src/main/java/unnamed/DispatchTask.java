/*
 * Runs one of several deferred actions chosen by kind, casting payload to the type that kind
 * needs. Kind 0 asks a CheckinQrNotifier's channel to refresh, 1 drains a SerialRunner, 2
 * prefetches the default font manager through FlutterJNI, 3 calls update(false), 4 sends pause and
 * stop lifecycle events, and any other kind finishes a ReminderRefreshJob. A payload of the wrong
 * type throws ClassCastException.
 */
package unnamed;

import android.app.job.JobParameters;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.ReminderRefreshJob;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object payload;

    public DispatchTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                CheckinQrNotifier checkinQrNotifier = (CheckinQrNotifier) payload;
                // Once the notifier is closed the channel is left untouched.
                if (!checkinQrNotifier.closed) {
                    checkinQrNotifier.channel.invokeMethod("refreshAndSaveFromNotification", null, null);
                }
                return;
            case 1:
                SerialRunner runner = (SerialRunner) payload;
                Executor executor = runner.executor;
                ConcurrentLinkedQueue queue = runner.queue;
                AtomicBoolean running = runner.running;
                // Only one drain runs at a time; if another holds the flag this call does nothing
                // and leaves the queue to that run's reschedule.
                if (running.compareAndSet(false, true)) {
                    try {
                        Runnable runnable = (Runnable) queue.poll();
                        if (runnable != null) {
                            runnable.run();
                        }
                    } finally {
                        running.set(false);
                        // Reschedules itself while work remains, so each queued Runnable gets its
                        // own executor turn even if the previous one threw.
                        if (!queue.isEmpty()) {
                            executor.execute(new DispatchTask(1, runner));
                        }
                    }
                }
                return;
            case 2:
                ((LoaderTask) payload).loader.flutterJNI.prefetchDefaultFontManager();
                return;
            case 3:
                ((StateUpdater) payload).update(false);
                return;
            case 4:
                ProcessLifecycleState lifecycleState = (ProcessLifecycleState) payload;
                EventRegistry registry = lifecycleState.registry;
                int resumed = lifecycleState.resumedCount;
                // Pause is sent when nothing is resumed, stop only after a pause and when nothing
                // is started, so this path never sends stop before pause.
                if (resumed == 0) {
                    lifecycleState.pauseSent = true;
                    registry.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (lifecycleState.startedCount == 0 && lifecycleState.pauseSent) {
                    registry.handleEvent(LifecycleEvent.ON_STOP);
                    lifecycleState.stopSent = true;
                    return;
                }
                return;
            default:
                ReminderRefreshJob reminderRefreshJob = (ReminderRefreshJob) payload;
                JobParameters params = reminderRefreshJob.jobParams;
                // Without job parameters there is nothing to finish; otherwise resources are
                // released before jobFinished reports no reschedule.
                if (params != null) {
                    reminderRefreshJob.release();
                    reminderRefreshJob.jobFinished(params, false);
                    return;
                }
                return;
        }
    }
}
