/*
 * Exercises the file-saver channel. pickSaveLocation opens the system's create-document picker and
 * answers with a token for the chosen content URI. writeSaveLocation writes bytes to the document
 * behind a token. pick drives the picker through the shadow activity and waits for the answer, and
 * write builds the write arguments. The tests cover the stored token-to-URI mapping, cancelled and
 * refused locations, failed writes, a configuration change while the picker is open, and
 * destroying the activity while a pick and a write are still unanswered.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import host.DartSide;
import host.DeviceKeyStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.SaveLocationPicker;

@RunWith(RobolectricTestRunner.class)
public class FileSaverTest {
    private ActivityController<MainActivity> controller;
    private DartSide dart;

    @Before
    public void start() {
        DeviceKeyStore.register();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartSide(controller.get().engine);
    }

    private DartSide.Answer pick(int resultCode, String uri) {
        Map<String, Object> args = new HashMap<>();
        args.put("name", "notes.txt");
        args.put("mimeType", "text/plain");
        // send returns at once with an answer whose kind stays "no answer" until the channel
        // replies, which happens only after the picker result below is delivered.
        DartSide.Answer answer = dart.send("file_saver", "pickSaveLocation", args);
        // The system's document picker answers through the request code it was started with.
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("text/plain", picker.intent.getType());
        assertEquals("notes.txt", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(controller.get()).receiveResult(picker.intent, resultCode, uri == null ? null : new Intent().setData(Uri.parse(uri)));
        DartSide.settle(() -> !answer.kind.equals("no answer"));
        return answer;
    }

    private static Map<String, Object> write(Object token, String text) {
        Map<String, Object> args = new HashMap<>();
        args.put("token", token);
        args.put("bytes", text.getBytes(StandardCharsets.UTF_8));
        return args;
    }

    @Test
    public void pickThenWritePutsTheBytesInTheDocument() throws Exception {
        Uri uri = Uri.parse("content://docs/notes.txt");
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        shadowOf(controller.get().getContentResolver()).registerOutputStream(uri, document);
        DartSide.Answer token = pick(Activity.RESULT_OK, uri.toString());
        assertTrue(token.value instanceof String);
        assertNull(dart.call("file_saver", "writeSaveLocation", write(token.value, "hello")).value);
        assertEquals("hello", document.toString(StandardCharsets.UTF_8));
        // The token is kept in the file-saver preferences as a JSON object mapping each token to
        // its URI string; "{}" is the fallback when nothing is stored.
        String saved = controller.get().getSharedPreferences("file-saver", 0).getString("targets", "{}");
        assertEquals(uri.toString(), new JSONObject(saved).getString((String) token.value));
    }

    @Test
    public void cancelledForeignAndUnknownLocationsAndFailedWrites() {
        DartSide.Answer cancelled = pick(Activity.RESULT_CANCELED, null);
        assertEquals("value", cancelled.kind);
        assertNull(cancelled.value);
        // A file: URI is refused even though the picker returned RESULT_OK; the content: URIs used
        // elsewhere are accepted.
        assertEquals("invalid", pick(Activity.RESULT_OK, "file:///sdcard/notes.txt").code);
        assertEquals("invalid", dart.call("file_saver", "writeSaveLocation", write("unknown", "x")).code);
        Uri broken = Uri.parse("content://docs/broken.txt");
        // Every write to this stream throws, so the pick succeeds and only the write fails.
        shadowOf(controller.get().getContentResolver()).registerOutputStream(broken, new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("disk full"); }
        });
        Object token = pick(Activity.RESULT_OK, broken.toString()).value;
        assertEquals("save_failed", dart.call("file_saver", "writeSaveLocation", write(token, "x")).code);
    }

    @Test
    public void turningThePhoneWhileThePickerIsOpenKeepsThePick() {
        // No name or MIME type is sent here; the test only checks that the pick survives the
        // configuration change.
        DartSide.Answer picking = dart.send("file_saver", "pickSaveLocation", new HashMap<>());
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The orientation changes while the picker is still open. The result is then delivered to
        // the activity the controller holds afterwards, and the answer must still be a token.
        controller.configurationChange(turned);
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/turned.txt")));
        DartSide.settle(() -> !picking.kind.equals("no answer"));
        assertTrue(String.valueOf(picking.value), picking.value instanceof String);
    }

    @Test
    public void destroyAnswersTheOpenPickNullAndTheWriteInFlightUnavailable() throws Exception {
        Uri uri = Uri.parse("content://docs/slow.txt");
        CountDownLatch opened = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean released = new AtomicBoolean();
        // The supplier blocks the writing thread until release is counted down, for up to five
        // seconds, and records whether it was released rather than timed out. opened tells the
        // test that the write has reached the document.
        shadowOf(controller.get().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            opened.countDown();
            try {
                released.set(release.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new ByteArrayOutputStream();
        });
        Object token = pick(Activity.RESULT_OK, uri.toString()).value;
        DartSide.Answer written = dart.send("file_saver", "writeSaveLocation", write(token, "x"));
        assertTrue("the write opened the document", opened.await(5, TimeUnit.SECONDS));
        DartSide.Answer picking = dart.send("file_saver", "pickSaveLocation", new HashMap<>());
        // Held before destroy so its executor can still be checked afterwards.
        SaveLocationPicker picker = controller.get().pickerState;
        controller.pause().stop().destroy();
        release.countDown();
        // awaitTermination returns true only for an executor that has been shut down and has no
        // running tasks. So destroy must have shut it down, and the blocked write must have ended
        // once released.
        assertTrue(picker.executor.awaitTermination(5, TimeUnit.SECONDS));
        assertTrue(released.get());
        DartSide.settle(() -> !written.kind.equals("no answer"));
        // Destroy answers the pick opened after the write with null, and answers the write in
        // flight with the unavailable code.
        assertEquals("value", picking.kind);
        assertNull(picking.value);
        assertEquals("unavailable", written.code);
    }
}
