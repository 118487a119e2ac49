/*
 * Runs a reminder refresh as a JobService on the shared executor. At most one job runs at a time.
 * jobParams marks the running job, and release undoes everything the job set up.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;

import unnamed.AppState;
import unnamed.Channel;
import unnamed.DispatchTask;
import unnamed.JobTask;
import unnamed.ReminderExecutor;

/** 后台刷新提醒的作业；应用在前台或已有作业在跑时不启动。 */
public final class ReminderRefreshJob extends JobService {

    public Channel channel;

    public FlutterEngine activeTask;

    /**
     * Volatile because the worker thread and the main thread both read and write it.
     */
    public volatile JobParameters jobParams;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final DispatchTask timeoutTask = new DispatchTask(5, this);

    @Override
    public boolean onStartJob(JobParameters params) {
        // Declines when the app is in the foreground or when jobParams shows a job is already
        // running. Returning false tells the system no work is pending.
        if (AppState.inForeground || jobParams != null) return false;
        jobParams = params;
        ReminderExecutor.executor.execute(new JobTask(this, params, 0));
        return true;
    }

    /** 系统停止当前作业时释放资源；不要求重新调度。 */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Releases only for the job currently held, so a stop for a declined or older job does not
        // tear down the running one.
        if (jobParams == params) release();
        return false;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /** 撤掉挂起的回调，断开通道并停止正在运行的任务。 */
    public final void release() {
        handler.removeCallbacks(timeoutTask);
        jobParams = null;
        Channel currentChannel = channel;
        if (currentChannel != null) currentChannel.setHandler(null);
        channel = null;
        FlutterEngine runner = activeTask;
        if (runner != null) runner.stop();
        activeTask = null;
    }
}
