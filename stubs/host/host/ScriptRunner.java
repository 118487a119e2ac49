/*
 * The start: the host's part of the app (Android under Robolectric, and the absent Dart side). It
 * registers the keystore stand-in, starts MainActivity (with -Ddestination=... as the launch
 * destination), then plays the script named by -Dscript=..., one step a line, and prints what
 * comes back. Every call the app makes toward the Dart side is printed as "dart <- ...".
 * Steps: call <channel> <method> [json] | intent <destination> | stop | start | alarms |
 * alarms fire | jobs | job | background <method> [json] | notifications | tap <tag or id> |
 * refresh-action | boot (as after a restart: alarms cleared, a second later) |
 * picked <content-uri> | picked cancel | document <content-uri> | permission granted|denied |
 * pictures | widget. A tap (a notification's, or the widget's at the end of its step) starts an
 * activity as Android does, and MainActivity gets it as a new intent. JSON objects arrive as
 * Map, arrays as List, whole numbers as Integer or Long by size, and {"$base64": "..."} as
 * byte[]; $answer in a call's json is the value last answered. A call still unanswered after
 * five seconds is printed again when its answer comes.
 * In a background step, $generation stands for the generation the last configuration answer
 * gave, as the Dart side would echo it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.MainActivity;
import cn.edu.zenvaro.ginkgo.ginkgo_mirror.R;
import cn.edu.zenvaro.ginkgo.ginkgo_mirror.ReminderRefreshJob;
import cn.edu.zenvaro.ginkgo.ginkgo_mirror.ScheduleWidgetProvider;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ReminderExecutor;

@RunWith(RobolectricTestRunner.class)
public class ScriptRunner {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, ByteArrayOutputStream> documents = new HashMap<>();
    private ActivityController<MainActivity> controller;
    private DartSide dart;
    private ReminderRefreshJob job;
    private DartSide background;
    private String generation = "";
    /** Calls still unanswered when their step ended, each printed when its answer comes. */
    private final Map<String, DartSide.Answer> waiting = new LinkedHashMap<>();
    /** The value last answered: a call's json may name it as $answer. */
    private Object answered;
    /** What the app wrote to each MediaStore picture, by the id its insert took (1, 2, ...). */
    private final List<ByteArrayOutputStream> pictures = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "");
        if (script.isEmpty() || script.startsWith("${")) throw new IllegalArgumentException("name a script: -Dscript=FILE");
        DeviceKeyStore.register();
        Intent launch = new Intent(context, MainActivity.class);
        String destination = System.getProperty("destination", "");
        if (!destination.isEmpty() && !destination.startsWith("${")) launch.putExtra("ginkgo_destination", destination);
        // The device's MediaStore: Robolectric numbers inserts 1, 2, ...; what is written to each lands in pictures.
        for (int id = 1; id <= 9; id++) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            pictures.add(picture);
            shadowOf(context.getContentResolver()).registerOutputStreamSupplier(
                    Uri.parse("content://media/external_primary/images/media/" + id), () -> {
                        picture.reset();
                        return picture;
                    });
        }
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        dart = new DartSide(controller.get().engine);
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            step(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1].trim() : "");
            drain();
            for (Iterator<Map.Entry<String, DartSide.Answer>> late = waiting.entrySet().iterator(); late.hasNext(); ) {
                Map.Entry<String, DartSide.Answer> entry = late.next();
                if (entry.getValue().kind.equals("no answer")) continue;
                print(entry.getKey() + " answers " + entry.getValue());
                answered = entry.getValue().value;
                late.remove();
            }
            for (DartSide side : new DartSide[]{dart, background}) {
                if (side != null) for (String call : side.newCalls()) System.out.println("  dart <- " + call);
            }
        }
    }

    private void step(String verb, String rest) throws Exception {
        String[] words = rest.split(" ", 3);
        switch (verb) {
            case "call":
                DartSide.Answer answer = dart.call(words[0], words[1], words.length > 2 ? parse(words[2].replace("$answer", String.valueOf(answered))) : null);
                print(answer.kind.equals("no answer") ? "no answer yet" : answer);
                if (answer.kind.equals("no answer")) waiting.put(words[1], answer); else answered = answer.value;
                break;
            case "intent":
                controller.newIntent(new Intent(context, MainActivity.class).putExtra("ginkgo_destination", rest));
                break;
            case "stop":
                controller.pause().stop();
                break;
            case "start":
                controller.restart().resume();
                break;
            case "alarms":
                ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    String key = shadowOf(alarm.operation).getSavedIntent().getStringExtra("key");
                    if (rest.equals("fire")) {
                        // Android drops a non-repeating alarm once it goes off, but the shadow
                        // keeps listing it after its PendingIntent is sent, so each alarm is
                        // cancelled by hand first, repeating ones included.
                        context.getSystemService(AlarmManager.class).cancel(alarm.operation);
                        alarm.operation.send();
                        print("fired " + key);
                    } else {
                        print("alarm at " + alarm.getTriggerAtMs() + " key " + key);
                    }
                }
                break;
            case "jobs":
                for (JobInfo info : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
                    print("job " + info.getId() + " every " + info.getIntervalMillis() / 60000 + " min");
                }
                break;
            case "job":
                if (context.getSystemService(JobScheduler.class).getPendingJob(7109) == null) {
                    print("no pending job 7109");
                    break;
                }
                // Unlike JobScheduler, which starts a job only when its period and constraints
                // allow, this step calls onStartJob at once on a freshly created service, with
                // parameters that carry only the id 7109 and empty extras.
                job = Robolectric.buildService(ReminderRefreshJob.class).create().get();
                JobParameters params = new JobParameters(null, null, 7109, new PersistableBundle(), new Bundle(),
                        null, 0, false, false, false, null, null, null);
                print(job.onStartJob(params) ? "job 7109 started" : "job 7109 declined");
                drain();
                FlutterEngine engine = job.activeTask;
                background = engine == null ? null : new DartSide(engine);
                if (engine != null) print("background entrypoint " + engine.executor.entrypoint.function);
                print(jobState());
                break;
            case "background":
                if (background == null) {
                    print("no background engine");
                    break;
                }
                String[] parts = rest.replace("$generation", generation).split(" ", 2);
                DartSide.Answer reply = background.call("reminder-background", parts[0], parts.length > 1 ? parse(parts[1]) : null);
                if (parts[0].equals("configuration") && reply.value instanceof Map) generation = (String) ((Map<?, ?>) reply.value).get("generation");
                print(reply);
                drain();
                print(jobState());
                break;
            case "notifications":
                for (StatusBarNotification shown : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
                    Notification n = shown.getNotification();
                    StringBuilder text = new StringBuilder("notification " + (shown.getTag() != null ? shown.getTag() : shown.getId())
                            + " [" + n.getChannelId() + "] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                    if (n.actions != null) for (Notification.Action action : n.actions) text.append(" | action: ").append(action.title);
                    print(text.toString());
                }
                break;
            case "tap":
                Notification tapped = notification(rest);
                if (tapped == null) {
                    print("no notification " + rest);
                    break;
                }
                tapped.contentIntent.send();
                deliverStarted();
                break;
            case "refresh-action":
                Notification qr = notification("4109");
                if (qr == null) {
                    print("no notification 4109");
                    break;
                }
                qr.actions[0].actionIntent.send();
                break;
            case "boot":
                ShadowAlarmManager cleared = shadowOf(context.getSystemService(AlarmManager.class));
                for (ShadowAlarmManager.ScheduledAlarm alarm : cleared.getScheduledAlarms()) {
                    context.getSystemService(AlarmManager.class).cancel(alarm.operation);
                }
                // Android clears every alarm on restart, which the loop above imitates, and this
                // pause makes the boot broadcast arrive a little over a second later.
                Thread.sleep(1100);
                context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
                break;
            case "picked":
                ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
                if (picker == null) {
                    print("no picker open");
                    break;
                }
                Intent data = null;
                if (!rest.equals("cancel")) {
                    ByteArrayOutputStream document = new ByteArrayOutputStream();
                    documents.put(rest, document);
                    shadowOf(context.getContentResolver()).registerOutputStreamSupplier(Uri.parse(rest), () -> {
                        document.reset();
                        return document;
                    });
                    data = new Intent().setData(Uri.parse(rest));
                }
                // The system answers through the request code the picker was started with.
                shadowOf(controller.get()).receiveResult(picker.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                break;
            case "document":
                ByteArrayOutputStream document = documents.get(rest);
                print(document == null ? "no document " + rest : "document holds \"" + document.toString(StandardCharsets.UTF_8) + "\"");
                break;
            case "permission":
                // The system answers the activity's open request through Activity's own dispatch,
                // which also closes the prompt, so the app may ask again later.
                MainActivity asking = controller.get();
                ShadowActivity.PermissionsRequest prompt = shadowOf(asking).getLastRequestedPermission();
                if (prompt == null || !(Boolean) ReflectionHelpers.getField(asking, "mHasCurrentPermissionsRequest")) {
                    print("no permission prompt open");
                    break;
                }
                boolean granted = rest.equals("granted");
                int[] results = new int[prompt.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions[i]);
                    else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(prompt.requestedPermissions[i]);
                    results[i] = granted ? 0 : -1;
                }
                Intent outcome = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", prompt.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                ReflectionHelpers.callInstanceMethod(Activity.class, asking, "dispatchRequestPermissionsResult",
                        ReflectionHelpers.ClassParameter.from(int.class, prompt.requestCode),
                        ReflectionHelpers.ClassParameter.from(Intent.class, outcome));
                break;
            case "pictures":
                List<ShadowContentResolver.InsertStatement> inserts = shadowOf(context.getContentResolver()).getInsertStatements();
                for (int i = 0; i < inserts.size() && i < pictures.size(); i++) {
                    ContentValues values = inserts.get(i).getContentValues();
                    print("picture " + (i + 1) + ": " + values.getAsString("relative_path") + "/" + values.getAsString("_display_name")
                            + " " + values.getAsString("mime_type") + ", " + pictures.get(i).size() + " bytes written");
                }
                break;
            case "widget":
                int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(ScheduleWidgetProvider.class, R.layout.schedule_widget);
                View view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
                print("widget: " + ((TextView) view.findViewById(R.id.widget_title)).getText() + " | "
                        + ((TextView) view.findViewById(R.id.widget_time)).getText());
                view.findViewById(R.id.widget_root).performClick();
                deliverStarted();
                break;
            default:
                print("unknown step " + verb);
        }
    }

    /** A tap's activity, as Android starts it: MainActivity gets it as a new intent; anything else is printed. */
    private void deliverStarted() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A real tap would launch any other activity it names; here such an activity is only
        // printed and nothing of it runs.
        if (started != null && new ComponentName(context, MainActivity.class).equals(started.getComponent())) controller.newIntent(started);
        else print("started " + started);
    }

    private String jobState() {
        return shadowOf(job).getIsJobFinished() ? "job finished" : "job running";
    }

    private Notification notification(String tagOrId) {
        for (StatusBarNotification shown : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (tagOrId.equals(shown.getTag()) || (shown.getTag() == null && tagOrId.equals(String.valueOf(shown.getId())))) {
                return shown.getNotification();
            }
        }
        return null;
    }

    /** Lets the app's worker threads and the main looper finish what the step started. */
    private void drain() throws Exception {
        for (int round = 0; round < 3; round++) {
            DartSide.settle(() -> true);
            ReminderExecutor.executor.submit(() -> { }).get();
            MainActivity activity = controller.get();
            if (activity.worker != null) activity.worker.executor.submit(() -> { }).get();
            if (activity.pickerState != null) activity.pickerState.executor.submit(() -> { }).get();
            Thread.sleep(20);
        }
        DartSide.settle(() -> true);
    }

    private static void print(Object line) {
        System.out.println("  " + line);
    }

    static Object parse(String json) throws Exception {
        return convert(new JSONTokener(json).nextValue());
    }

    private static Object convert(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.length() == 1 && object.has("$base64")) return Base64.getDecoder().decode(object.getString("$base64"));
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(convert(((JSONArray) value).get(i)));
            return list;
        }
        if (value instanceof Number && !(value instanceof Double)) {
            long whole = ((Number) value).longValue();
            return whole == (int) whole ? (Object) (int) whole : (Object) whole;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
