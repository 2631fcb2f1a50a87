package app.data;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves the SDK's structures and C strings to and from bytes.
 *
 * Layout of a structure: its fields named st_N_... in the order of N (a class without such
 * fields: all its instance fields in declaration order; other fields, such as app-side flags,
 * are not part of the layout), numbers little-endian (byte 1, short 2, int/float 4,
 * long/double 8, boolean 1, char 1), byte arrays as they are, other arrays element by element,
 * nested structures the same way. C strings are UTF-8, ended by the first 0 byte or the field's
 * end. The vendor SDK stand-in uses the same layout.
 */
public class DataConverter {

    private DataConverter() {
    }

    /**
     * Writes the string into a fixed char field: UTF-8 bytes, cut at the field's size, the rest
     * zeroed.
     */
    public static void setValue(byte[] dst, String value) {
        if (dst == null) {
            return;
        }
        Arrays.fill(dst, (byte) 0);
        if (value != null) {
            byte[] src = value.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
        }
    }

    /** Copies src into dst (as much as fits); the rest of dst is zeroed. */
    public static void copyBytes(byte[] dst, byte[] src) {
        Arrays.fill(dst, (byte) 0);
        if (src != null) {
            System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
        }
    }

    /** Reads a C string: the bytes up to the first 0 (or the end), as UTF-8; "" for null. */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return "";
        }
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    /**
     * Reads the C string that starts at offset; next[0] receives the offset just after its
     * ending 0, where the next string starts.
     */
    public static String readString(byte[] data, int offset, int[] next) {
        int end = offset;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        next[0] = Math.min(end + 1, data.length);
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** A number as the device sends it in text: decimal, or hex with a 0x prefix; 0 if unreadable. */
    public static Long parseNumber(String text) {
        if (text == null) {
            return 0L;
        }
        String t = text.trim();
        try {
            if (t.startsWith("0x") || t.startsWith("0X")) {
                return Long.parseLong(t.substring(2), 16);
            }
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Fills a structure, or an array of pre-built structures, from bytes. */
    public static void bytesToObj(Object obj, byte[] data) {
        bytesToObj(obj, data, 0);
    }

    /**
     * Fills a structure or array from the bytes starting at offset. Filling stops where the data
     * ends; what is not reached keeps its value.
     */
    public static void bytesToObj(Object obj, byte[] data, int offset) {
        if (obj == null || data == null || offset >= data.length) {
            return;
        }
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        buf.position(offset);
        read(buf, obj);
    }

    /** Packs a structure (or an array of them) into bytes. */
    public static byte[] toBytes(Object obj) {
        ByteBuffer buf = ByteBuffer.allocate(sizeOf(obj)).order(ByteOrder.LITTLE_ENDIAN);
        write(buf, obj);
        return buf.array();
    }

    /** Size in bytes of a structure, array or boxed number in the layout above. */
    public static int sizeOf(Object obj) {
        if (obj == null) {
            return 0;
        }
        Class<?> c = obj.getClass();
        if (c.isArray()) {
            Class<?> e = c.getComponentType();
            int n = Array.getLength(obj);
            if (e.isPrimitive()) {
                return n * primitiveSize(e);
            }
            int size = 0;
            for (int i = 0; i < n; i++) {
                size += sizeOf(Array.get(obj, i));
            }
            return size;
        }
        Class<?> p = primitiveOf(c);
        if (p != null) {
            return primitiveSize(p);
        }
        int size = 0;
        for (Field f : fields(c)) {
            size += sizeOf(get(f, obj));
        }
        return size;
    }

    private static void write(ByteBuffer buf, Object obj) {
        if (obj == null) {
            return;
        }
        Class<?> c = obj.getClass();
        if (c == byte[].class) {
            buf.put((byte[]) obj);
        } else if (c.isArray()) {
            int n = Array.getLength(obj);
            for (int i = 0; i < n; i++) {
                write(buf, Array.get(obj, i));
            }
        } else if (obj instanceof Byte) {
            buf.put((Byte) obj);
        } else if (obj instanceof Boolean) {
            buf.put((byte) ((Boolean) obj ? 1 : 0));
        } else if (obj instanceof Character) {
            buf.put((byte) ((Character) obj).charValue());
        } else if (obj instanceof Short) {
            buf.putShort((Short) obj);
        } else if (obj instanceof Integer) {
            buf.putInt((Integer) obj);
        } else if (obj instanceof Long) {
            buf.putLong((Long) obj);
        } else if (obj instanceof Float) {
            buf.putFloat((Float) obj);
        } else if (obj instanceof Double) {
            buf.putDouble((Double) obj);
        } else {
            for (Field f : fields(c)) {
                write(buf, get(f, obj));
            }
        }
    }

    /** Reads into obj, an array or a structure. */
    private static void read(ByteBuffer buf, Object obj) {
        Class<?> c = obj.getClass();
        if (c == byte[].class) {
            byte[] b = (byte[]) obj;
            int n = Math.min(b.length, buf.remaining());
            buf.get(b, 0, n);
        } else if (c.isArray()) {
            Class<?> e = c.getComponentType();
            int n = Array.getLength(obj);
            for (int i = 0; i < n && buf.hasRemaining(); i++) {
                if (e.isPrimitive()) {
                    Object v = readPrimitive(buf, e);
                    if (v != null) {
                        Array.set(obj, i, v);
                    }
                } else {
                    Object item = Array.get(obj, i);
                    if (item != null) {
                        read(buf, item);
                    }
                }
            }
        } else {
            for (Field f : fields(c)) {
                if (!buf.hasRemaining()) {
                    break;
                }
                Class<?> t = f.getType();
                try {
                    if (t.isPrimitive()) {
                        Object v = readPrimitive(buf, t);
                        if (v != null) {
                            f.set(obj, v);
                        }
                    } else {
                        Object v = f.get(obj);
                        if (v != null) {
                            read(buf, v);
                        }
                    }
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    /** The next number of type p, or null if the data ends first. */
    private static Object readPrimitive(ByteBuffer buf, Class<?> p) {
        if (buf.remaining() < primitiveSize(p)) {
            buf.position(buf.limit());
            return null;
        }
        if (p == byte.class) return buf.get();
        if (p == boolean.class) return buf.get() != 0;
        if (p == char.class) return (char) (buf.get() & 0xff);
        if (p == short.class) return buf.getShort();
        if (p == int.class) return buf.getInt();
        if (p == long.class) return buf.getLong();
        if (p == float.class) return buf.getFloat();
        return buf.getDouble();
    }

    /** The layout fields of a structure class, in layout order. */
    private static List<Field> fields(Class<?> c) {
        List<Field> all = new ArrayList<>();
        List<Field> numbered = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                f.setAccessible(true);
                all.add(f);
                if (order(f) != Integer.MAX_VALUE) {
                    numbered.add(f);
                }
            }
        }
        if (numbered.isEmpty()) {
            return all;
        }
        numbered.sort((a, b) -> Integer.compare(order(a), order(b)));
        return numbered;
    }

    private static int order(Field f) {
        String name = f.getName();
        if (name.startsWith("st_")) {
            int end = name.indexOf('_', 3);
            if (end > 3) {
                try {
                    return Integer.parseInt(name.substring(3, end));
                } catch (NumberFormatException ignored) {
                    // not numbered
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    private static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> primitiveOf(Class<?> c) {
        if (c == Byte.class) return byte.class;
        if (c == Boolean.class) return boolean.class;
        if (c == Character.class) return char.class;
        if (c == Short.class) return short.class;
        if (c == Integer.class) return int.class;
        if (c == Long.class) return long.class;
        if (c == Float.class) return float.class;
        if (c == Double.class) return double.class;
        return null;
    }

    private static int primitiveSize(Class<?> p) {
        if (p == byte.class || p == boolean.class || p == char.class) return 1;
        if (p == short.class) return 2;
        if (p == long.class || p == double.class) return 8;
        return 4;
    }
}
