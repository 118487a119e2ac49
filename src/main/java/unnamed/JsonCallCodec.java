/*
 * A JSON method codec over org.json: a call is {"method": ..., "args": ...} in UTF-8, a success
 * envelope is [result], an error envelope is [code, message, details] (plus a stack trace from
 * encodeError). Decoded values stay org.json values, with JSONObject.NULL read as null.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Turns method calls and their replies into UTF-8 JSON in byte buffers, and back. Each encoder
 * builds a map or a JSONArray, passes every value through JSONObject.wrap and writes the result
 * with toBuffer. Each decoder goes through parse, which reads a duplicate so the caller's buffer
 * position stays where it was, and through unwrap, which turns JSONObject.NULL into null.
 * decodeEnvelope tells a success from an error by the array's length.
 */
public final class JsonCallCodec implements CallCodec {
    public static final JsonCallCodec DEFAULT = new JsonCallCodec();

    private JsonCallCodec() {
    }

    @Override
    public ByteBuffer encodeMethodCall(ReminderPlugin call) {
        Map<String, Object> json = new HashMap<>();
        json.put("method", call.primary);
        json.put("args", call.secondary);
        return toBuffer(JSONObject.wrap(json).toString());
    }

    @Override
    public ReminderPlugin decodeCall(ByteBuffer message) {
        Object json = parse(message);
        // A call must be a JSON object whose method is a string; a missing args comes back from
        // opt as null.
        if (json instanceof JSONObject && ((JSONObject) json).opt("method") instanceof String) {
            JSONObject call = (JSONObject) json;
            return new ReminderPlugin(call.opt("method"), unwrap(call.opt("args")), 1, false);
        }
        throw new IllegalArgumentException("Invalid method call: " + json);
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encodeArray(result);
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encodeArray(code, message, details);
    }

    @Override
    public ByteBuffer encodeError(String message, String stacktrace) {
        return encodeArray("error", message, null, stacktrace);
    }

    @Override
    public void decodeEnvelope(ByteBuffer envelope, MethodResult result) {
        Object json = parse(envelope);
        // A top-level value that is not an array is read as an empty array, which matches no
        // accepted length and so throws below.
        JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray();
        Object message = unwrap(array.opt(1));
        if (array.length() == 1) {
            result.success(unwrap(array.opt(0)));
        } else if ((array.length() == 3 || array.length() == 4) && array.opt(0) instanceof String
                && (message == null || message instanceof String)) {
            result.error((String) array.opt(0), (String) message, unwrap(array.opt(2)));
        } else {
            throw new IllegalArgumentException("Invalid envelope: " + json);
        }
    }

    private static Object parse(ByteBuffer buffer) {
        try {
            // Empty or malformed input makes the tokenizer throw JSONException, which is rethrown
            // as IllegalArgumentException.
            return new JSONTokener(UTF_8.decode(buffer.duplicate()).toString()).nextValue();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    private static Object unwrap(Object value) {
        return value == JSONObject.NULL ? null : value;
    }

    private static ByteBuffer encodeArray(Object... values) {
        JSONArray array = new JSONArray();
        for (Object value : values) array.put(JSONObject.wrap(value));
        return toBuffer(array.toString());
    }

    private static ByteBuffer toBuffer(String json) {
        byte[] bytes = json.getBytes(UTF_8);
        // flip sets the limit to the byte count and the position to zero, so the direct buffer is
        // ready to read.
        return ByteBuffer.allocateDirect(bytes.length).put(bytes).flip();
    }
}
