/*
 * Flutter's standard method codec: the binary value format (little-endian, tags 0-14, aligned
 * float64 and typed arrays) with method calls as method + arguments and the success and error
 * envelopes. Output buffers are direct; input buffers are read from their position, untouched.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The class holds no state, and the constructor is private, so DEFAULT is its one instance.
 */
public final class BinaryCallCodec implements CallCodec {
    public static final BinaryCallCodec DEFAULT = new BinaryCallCodec();

    /**
     * These are the tag bytes written before each value. readValue maps them back and rejects any
     * other tag as corrupted.
     */
    private static final int NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, BIGINT = 5,
            DOUBLE = 6, STRING = 7, BYTES = 8, INTS = 9, LONGS = 10, DOUBLES = 11, LIST = 12,
            MAP = 13, FLOATS = 14;

    private BinaryCallCodec() {
    }

    @Override
    public ByteBuffer encodeMethodCall(ReminderPlugin call) {
        // No envelope byte is written: a call is the method-name value followed by the arguments
        // value.
        return encode(-1, call.primary, call.secondary);
    }

    @Override
    public ReminderPlugin decodeCall(ByteBuffer message) {
        // The call must decode to exactly two values with a String first. Anything else is
        // rejected, including trailing extra values.
        List<Object> values = readAll(view(message));
        if (values.size() != 2 || !(values.get(0) instanceof String)) {
            throw new IllegalArgumentException("Method call corrupted");
        }
        return new ReminderPlugin(values.get(0), values.get(1), 1, false);
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(0, result);
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encode(1, code, message, details);
    }

    @Override
    public ByteBuffer encodeError(String message, String stacktrace) {
        // Writes four values, with the stack trace after the null details, which is why
        // decodeEnvelope accepts four values as well as three.
        return encode(1, "error", message, null, stacktrace);
    }

    @Override
    public void decodeEnvelope(ByteBuffer envelope, MethodResult result) {
        ByteBuffer in = view(envelope);
        // An empty buffer gives tag -1, which no branch accepts, so it is reported as corrupted.
        int tag = in.hasRemaining() ? in.get() : -1;
        List<Object> v = readAll(in);
        // A success envelope is tag 0 followed by exactly one value.
        if (tag == 0 && v.size() == 1) {
            result.success(v.get(0));
        } else if (tag == 1 && (v.size() == 3 || v.size() == 4) && v.get(0) instanceof String
                && (v.get(1) == null || v.get(1) instanceof String)) {
            // A fourth value, when present, is not passed to the result.
            result.error((String) v.get(0), (String) v.get(1), v.get(2));
        } else {
            throw new IllegalArgumentException("Envelope corrupted");
        }
    }

    /** A little-endian view from the buffer's position: alignment counts from the message start. */
    private static ByteBuffer view(ByteBuffer message) {
        // duplicate gives the slice its own position and limit, so the caller's buffer is left as
        // it was.
        return message.duplicate().slice().order(LITTLE_ENDIAN);
    }

    /** The envelope byte (none if negative) and the values, in a direct little-endian buffer. */
    private static ByteBuffer encode(int envelope, Object... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The envelope byte is counted in out.size(), so the padding added later is measured from
        // the true message start.
        if (envelope >= 0) out.write(envelope);
        for (Object value : values) writeValue(out, value);
        // flip sets position 0 and the limit at the encoded length, so the returned buffer is
        // ready to read.
        return ByteBuffer.allocateDirect(out.size()).order(LITTLE_ENDIAN).put(out.toByteArray())
                .flip();
    }

    private static void writeLE(ByteArrayOutputStream out, long v, int bytes) {
        // Writes the lowest byte first, and out.write keeps only the low 8 bits of its argument.
        // For example, 0x01020304 with 4 bytes becomes 04 03 02 01.
        for (int i = 0; i < bytes; i++) out.write((int) (v >>> (8 * i)));
    }

    /** Tag, size (below 254 as is, else 254 + uint16 or 255 + int32), padding to the alignment. */
    private static void writeHeader(ByteArrayOutputStream out, int tag, int size, int alignment) {
        out.write(tag);
        // A size of 10 is the single byte 10. A size of 300 is 254 followed by 2C 01, and 70000 is
        // 255 followed by 70 11 01 00.
        out.write(size < 254 ? size : size <= 0xffff ? 254 : 255);
        if (size >= 254) writeLE(out, size, size <= 0xffff ? 2 : 4);
        while (out.size() % alignment != 0) out.write(0);
    }

    private static void writeBytes(ByteArrayOutputStream out, int tag, byte[] bytes) {
        writeHeader(out, tag, bytes.length, 1);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeValue(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(NULL);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            // Short and Byte widen to the same 4-byte INT, so they decode as Integer.
            out.write(INT);
            writeLE(out, ((Number) value).intValue(), 4);
        } else if (value instanceof Long) {
            out.write(LONG);
            writeLE(out, (Long) value, 8);
        } else if (value instanceof BigInteger) {
            // The number is sent as its hex text and read back with radix 16.
            writeBytes(out, BIGINT, ((BigInteger) value).toString(16).getBytes(UTF_8));
        } else if (value instanceof Float || value instanceof Double) {
            // A Float is widened and sent as a DOUBLE, so it decodes as a Double. The 8 bytes
            // start at the next multiple of 8 from the message start, matching align on the
            // reading side.
            out.write(DOUBLE);
            while (out.size() % 8 != 0) out.write(0);
            writeLE(out, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof CharSequence) {
            writeBytes(out, STRING, value.toString().getBytes(UTF_8));
        } else if (value instanceof byte[]) {
            writeBytes(out, BYTES, (byte[]) value);
        } else if (value instanceof int[]) {
            // For int[]{1,2,3} as the first value, the tag is at offset 0 and the size 3 at offset
            // 1. Two zero bytes follow, and the ints start at offset 4.
            writeHeader(out, INTS, ((int[]) value).length, 4);
            for (int v : (int[]) value) writeLE(out, v, 4);
        } else if (value instanceof long[]) {
            writeHeader(out, LONGS, ((long[]) value).length, 8);
            for (long v : (long[]) value) writeLE(out, v, 8);
        } else if (value instanceof double[]) {
            writeHeader(out, DOUBLES, ((double[]) value).length, 8);
            for (double v : (double[]) value) writeLE(out, Double.doubleToLongBits(v), 8);
        } else if (value instanceof float[]) {
            writeHeader(out, FLOATS, ((float[]) value).length, 4);
            for (float v : (float[]) value) writeLE(out, Float.floatToIntBits(v), 4);
        } else if (value instanceof List) {
            writeHeader(out, LIST, ((List<?>) value).size(), 1);
            // Elements are written recursively right after the count, so nested lists and maps sit
            // inline.
            for (Object item : (List<?>) value) writeValue(out, item);
        } else if (value instanceof Map) {
            // Each entry is written as key then value, in the map's own iteration order.
            writeHeader(out, MAP, ((Map<?, ?>) value).size(), 1);
            ((Map<?, ?>) value).forEach((k, v) -> {
                writeValue(out, k);
                writeValue(out, v);
            });
        } else {
            // An unsupported type aborts the whole encode, because the output buffer is only built
            // after every value has been written.
            throw new IllegalArgumentException("Unsupported value type: " + value.getClass());
        }
    }

    /** Every value left in the buffer; a truncated value means a corrupted message. */
    private static List<Object> readAll(ByteBuffer in) {
        List<Object> values = new ArrayList<>();
        try {
            while (in.hasRemaining()) values.add(readValue(in));
        } catch (BufferUnderflowException e) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return values;
    }

    private static int readSize(ByteBuffer in) {
        int b = in.get() & 0xff;
        // A 254 marker is followed by an unsigned 16-bit size, and a 255 marker by a signed 32-bit
        // size.
        int size = b < 254 ? b : b == 254 ? in.getShort() & 0xffff : in.getInt();
        // Each element or byte needs at least one remaining byte, so a larger count cannot be
        // valid. A negative 32-bit size is rejected too.
        if (size < 0 || size > in.remaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return size;
    }

    private static byte[] readBytes(ByteBuffer in) {
        byte[] bytes = new byte[readSize(in)];
        in.get(bytes);
        return bytes;
    }

    private static void align(ByteBuffer in, int alignment) {
        // Rounds up to a multiple of the alignment: position 5 with alignment 8 becomes 8, and
        // position 8 stays 8.
        in.position((in.position() + alignment - 1) / alignment * alignment);
    }

    private static Object readValue(ByteBuffer in) {
        // The mask makes tags read as 0 to 255.
        int tag = in.get() & 0xff;
        switch (tag) {
            case NULL: return null;
            case TRUE: return Boolean.TRUE;
            case FALSE: return Boolean.FALSE;
            case INT: return in.getInt();
            case LONG: return in.getLong();
            case BIGINT: return new BigInteger(new String(readBytes(in), UTF_8), 16);
            case DOUBLE: align(in, 8); return in.getDouble();
            case STRING: return new String(readBytes(in), UTF_8);
            case BYTES: return readBytes(in);
            case INTS: case FLOATS: case LONGS: case DOUBLES: {
                int n = readSize(in), width = tag == INTS || tag == FLOATS ? 4 : 8;
                align(in, width);
                Object array = tag == INTS ? new int[n] : tag == FLOATS ? new float[n]
                        : tag == LONGS ? new long[n] : new double[n];
                // The typed view starts at the current position and uses the buffer's
                // little-endian order. A short buffer throws BufferUnderflowException, which
                // readAll turns into a corrupted-message error.
                if (array instanceof int[]) in.asIntBuffer().get((int[]) array);
                else if (array instanceof float[]) in.asFloatBuffer().get((float[]) array);
                else if (array instanceof long[]) in.asLongBuffer().get((long[]) array);
                else in.asDoubleBuffer().get((double[]) array);
                // View buffers keep their own position, so the main buffer must be moved past the
                // n elements by hand.
                in.position(in.position() + n * width);
                return array;
            }
            case LIST: {
                List<Object> list = new ArrayList<>();
                for (int i = readSize(in); i > 0; i--) list.add(readValue(in));
                return list;
            }
            case MAP: {
                Map<Object, Object> map = new HashMap<>();
                // The key is read before the value, the same order writeValue uses. A repeated key
                // keeps its last value.
                for (int i = readSize(in); i > 0; i--) map.put(readValue(in), readValue(in));
                return map;
            }
            default: throw new IllegalArgumentException("Message corrupted");
        }
    }
}
