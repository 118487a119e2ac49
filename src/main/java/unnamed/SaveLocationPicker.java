/*
 * Serves the file_saver channel for MainActivity. pickSaveLocation opens the system's
 * create-document picker (request code 47319; MainActivity.onActivityResult answers a token), and
 * writeSaveLocation writes bytes to the picked document on the worker thread (DeferredTask mode
 * 0, answered by FileSaveTask). Picked locations stay in targets by token; persist keeps them in
 * SharedPreferences.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class SaveLocationPicker implements CallHandler {
    public final MainActivity activity;
    /**
     * Token to picked location; writeSaveLocation looks tokens up here and persist saves every
     * entry.
     */
    public final Map<String, SaveTarget> targets = new HashMap<>();
    public final Map<String, byte[]> pendingWrites = new HashMap<>();
    /**
     * A single thread, so queued writes run one at a time in the order they were asked for.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Non-null while a picker launched here has not been answered; it is the busy guard for
     * pickSaveLocation.
     */
    public MethodResult pendingResult;
    public Object pendingRequest;
    public volatile boolean destroyed;
    public boolean busy;

    public SaveLocationPicker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(ReminderPlugin call, MethodResult result) {
        // Checked before the method name, so once destroyed every call, unknown ones included,
        // answers unavailable rather than notImplemented.
        if (destroyed) {
            result.error("unavailable", "\u6587\u4ef6\u670d\u52a1\u5df2\u5173\u95ed", null);
        } else if ("pickSaveLocation".equals(call.primary)) {
            // Only one pick may wait at a time; a second one is refused and the first stays
            // pending.
            if (pendingResult != null) {
                result.error("busy", "\u6b63\u5728\u9009\u62e9\u4fdd\u5b58\u4f4d\u7f6e", null);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType((String) call.argument("mimeType"))
                    .putExtra(Intent.EXTRA_TITLE, (String) call.argument("name"));
            activity.startActivityForResult(intent, 47319);
            // The pending result and the raw request arguments are kept together until the
            // picker's answer comes back.
            pendingResult = result;
            pendingRequest = call.secondary;
        } else if ("writeSaveLocation".equals(call.primary)) {
            String token = (String) call.argument("token");
            // A missing token and an unknown token both answer invalid before anything is queued.
            SaveTarget target = token == null ? null : targets.get(token);
            if (target == null) {
                result.error("invalid", "\u4fdd\u5b58\u4f4d\u7f6e\u65e0\u6548", null);
                return;
            }
            busy = true;
            // The bytes are cast here on the calling thread; answering result is left to the
            // queued task.
            executor.execute(new DeferredTask(this, target, (byte[]) call.argument("bytes"), result, token));
        } else {
            result.notImplemented();
        }
    }

    /** Keeps each token's document URI in SharedPreferences. */
    public void persist() {
        // Maps each token to its URI string, so two picked locations give an object with two
        // string members.
        JSONObject saved = new JSONObject();
        try {
            for (Map.Entry<String, SaveTarget> entry : targets.entrySet()) {
                saved.put(entry.getKey(), entry.getValue().uri.toString());
            }
        } catch (org.json.JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        // The whole map is written each time under one key, replacing the earlier string, and
        // apply saves it without waiting.
        activity.getSharedPreferences("file-saver", Context.MODE_PRIVATE).edit().putString("targets", saved.toString()).apply();
    }
}
