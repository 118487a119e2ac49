/*
 * Stand-in for the absent Dart side: calls the app's channels on an engine stand-in with the
 * standard method codec, runs the main looper until the answer comes, and reads back what the app
 * sent toward Dart.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.BinaryCallCodec;
import unnamed.MethodResult;
import unnamed.ReminderPlugin;

public final class DartSide {
    public final FlutterEngine engine;
    private int seen;

    public DartSide(FlutterEngine engine) {
        this.engine = engine;
    }

    /** What a call answered: a value, an error, or "not implemented". */
    public static final class Answer implements MethodResult {
        public String kind = "no answer";
        public Object value;
        public String code;
        public String message;

        @Override public void success(Object result) { kind = "value"; value = result; }
        @Override public void error(String code, String message, Object details) { kind = "error"; this.code = code; this.message = message; }
        @Override public void notImplemented() { kind = "not implemented"; }

        @Override
        public String toString() {
            return kind.equals("value") ? show(value) : kind.equals("error") ? "error " + code + ": " + message : kind;
        }
    }

    /** Calls cn.edu.zenvaro.ginkgo/<channel> as the Dart side would and waits for the answer. */
    public Answer call(String channel, String method, Object arguments) {
        Answer answer = send(channel, method, arguments);
        settle(() -> !answer.kind.equals("no answer"));
        return answer;
    }

    /** Delivers the call without waiting; the answer fills in whenever the app gives it. */
    public Answer send(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        ByteBuffer message = BinaryCallCodec.DEFAULT.encodeMethodCall(new ReminderPlugin(method, arguments, 1, false));
        engine.executor.messenger.deliver("cn.edu.zenvaro.ginkgo/" + channel, message, reply -> {
            if (reply == null) answer.notImplemented(); else BinaryCallCodec.DEFAULT.decodeEnvelope(reply, answer);
        });
        return answer;
    }

    /** Each call the app made toward Dart since the last look, as "channel method arguments". */
    public List<String> newCalls() {
        List<String> calls = new ArrayList<>();
        List<Object[]> sent = engine.executor.messenger.sent;
        synchronized (sent) {
            for (; seen < sent.size(); seen++) {
                ReminderPlugin call = BinaryCallCodec.DEFAULT.decodeCall(((ByteBuffer) sent.get(seen)[1]).duplicate());
                calls.add(sent.get(seen)[0] + " " + call.primary + " " + show(call.secondary));
            }
        }
        return calls;
    }

    /** Runs the main looper until the condition holds, or for at most five seconds. */
    public static void settle(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    public static String show(Object value) {
        if (value instanceof String) return "\"" + value + "\"";
        if (value instanceof byte[]) return "{\"$base64\": \"" + Base64.getEncoder().encodeToString((byte[]) value) + "\"}";
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) items.add(show(item));
            return "[" + String.join(", ", items) + "]";
        }
        if (value instanceof Map) {
            List<String> items = new ArrayList<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) items.add(show(entry.getKey()) + ": " + show(entry.getValue()));
            return "{" + String.join(", ", items) + "}";
        }
        return String.valueOf(value);
    }
}
