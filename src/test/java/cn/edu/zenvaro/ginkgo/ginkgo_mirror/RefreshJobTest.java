/*
 * Runs ReminderRefreshJob against an activity whose reminders were synchronized for OWNER with the
 * homework group. startJob sends the app to the background, starts the job and waits for the
 * background Dart engine running runBackgroundReminders. complete answers that engine's complete
 * call with one plan and waits until the job has finished. The tests cover a matching, a stale and
 * a missing configuration, and a run that Dart never completes, which the timeout releases.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import static cn.edu.zenvaro.ginkgo.ginkgo_mirror.RemindersTest.HOUR;
import static cn.edu.zenvaro.ginkgo.ginkgo_mirror.RemindersTest.OWNER;
import static cn.edu.zenvaro.ginkgo.ginkgo_mirror.RemindersTest.config;
import static cn.edu.zenvaro.ginkgo.ginkgo_mirror.RemindersTest.key;
import static cn.edu.zenvaro.ginkgo.ginkgo_mirror.RemindersTest.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;

import host.DartSide;
import host.DeviceKeyStore;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ReminderExecutor;

@RunWith(RobolectricTestRunner.class)
public class RefreshJobTest {
    /**
     * Built with a JobParameters constructor, using job id 7109 and empty extras; the remaining
     * fields are null, zero or false.
     */
    private final JobParameters params = new JobParameters(null, null, 7109, new PersistableBundle(), new Bundle(),
            null, 0, false, false, false, null, null, null);
    private ActivityController<MainActivity> app;
    private DartSide dart;
    private ReminderRefreshJob job;

    @Before
    public void synchronizeThenGoToTheBackground() {
        DeviceKeyStore.register();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartSide(app.get().engine);
        // Synchronized while the activity is in the foreground, so every test starts with an owner
        // and a configuration the job can read.
        dart.call("reminders", "synchronize", config(OWNER, true, Arrays.asList("homework")));
        job = Robolectric.buildService(ReminderRefreshJob.class).create().get();
    }

    private DartSide startJob() throws Exception {
        app.pause().stop();
        // A true return from onStartJob means the job keeps running after the call returns and
        // must be finished later.
        assertTrue(job.onStartJob(params));
        // Waiting on an empty task submitted to ReminderExecutor.executor, then settling until
        // activeTask is set, lets the job's asynchronous start create the background engine before
        // the test talks to it.
        ReminderExecutor.executor.submit(() -> { }).get();
        DartSide.settle(() -> job.activeTask != null);
        assertEquals("runBackgroundReminders", job.activeTask.executor.entrypoint.function);
        return new DartSide(job.activeTask);
    }

    private DartSide.Answer complete(DartSide background, Object generation) throws Exception {
        long now = System.currentTimeMillis();
        Map<String, Object> payload = new HashMap<>();
        payload.put("generation", generation);
        payload.put("groups", Arrays.asList("homework"));
        // One plan in the homework group, with times one and two hours ahead of now.
        payload.put("plans", Arrays.asList(plan(key('a'), "homework", now + HOUR, now + 2 * HOUR)));
        payload.put("status", "ok");
        DartSide.Answer answer = background.call("reminder-background", "complete", payload);
        DartSide.settle(() -> shadowOf(job).getIsJobFinished());
        return answer;
    }

    private Object backgroundSummary(String name) {
        return ((Map<?, ?>) dart.call("reminders", "backgroundSummary", null).value).get(name);
    }

    @Test
    public void aCompletedRunArmsTheNewPlansStoresTheStatusAndFinishes() throws Exception {
        DartSide background = startJob();
        Map<?, ?> settings = (Map<?, ?>) background.call("reminder-background", "configuration", null).value;
        assertEquals(OWNER, settings.get("owner"));
        // Completing with the generation the configuration handed out is answered as a value. The
        // job then finishes, drops its parameters and stops the background engine.
        assertEquals("value", complete(background, settings.get("generation")).kind);
        assertTrue(shadowOf(job).getIsJobFinished());
        assertNull(job.jobParams);
        assertTrue(background.engine.stopped);
        assertEquals(1, ((Map<?, ?>) dart.call("reminders", "summary", null).value).get("plans"));
        assertEquals("ok", backgroundSummary("status"));
        assertTrue((Long) backgroundSummary("lastRun") > 0);
    }

    @Test
    public void aStaleGenerationArmsNothingButStillFinishes() throws Exception {
        // A generation that does not match arms no plans and leaves the status at pending, but the
        // job is still finished.
        complete(startJob(), "stale");
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals(0, ((Map<?, ?>) dart.call("reminders", "summary", null).value).get("plans"));
        assertEquals("pending", backgroundSummary("status"));
    }

    @Test
    public void theJobDeclinesInTheForegroundAndFinishesAtOnceWithoutSettings() throws Exception {
        assertFalse(job.onStartJob(params));
        // With the owner cleared, the job starts in the background but finishes at once without
        // creating a background task.
        dart.call("reminders", "clearOwner", null);
        app.pause().stop();
        assertTrue(job.onStartJob(params));
        ReminderExecutor.executor.submit(() -> { }).get();
        DartSide.settle(() -> shadowOf(job).getIsJobFinished());
        assertTrue(shadowOf(job).getIsJobFinished());
        assertNull(job.activeTask);
    }

    @Test
    public void theTimeoutReleasesAJobThatDartNeverCompletes() throws Exception {
        startJob();
        // Two minutes of main-looper time is enough for the job's timeout to fire. The timeout
        // finishes the job and clears jobParams and channel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(shadowOf(job).getIsJobFinished());
        assertNull(job.jobParams);
        assertNull(job.channel);
    }
}
