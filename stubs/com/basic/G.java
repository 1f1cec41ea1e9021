// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls.
package com.basic;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns SDK structures into the bytes the native config calls take, and back. The instance
 * fields are taken in name order (the SDK structures number their fields, st_00_, st_01_, ...),
 * packed without padding, little-endian: byte[] as its bytes, int as 4 bytes, boolean as 1 byte,
 * any other object field as its own fields in turn.
 */
public class G {

    /**
     * Copies the string's UTF-8 bytes into dst, cut to leave room for a closing zero, and zeroes
     * the rest of dst.
     */
    public static void SetValue(byte[] dst, String src) {
        SetValue(dst, src == null ? new byte[0] : src.getBytes(Charset.forName("UTF-8")));
    }

    public static void SetValue(byte[] dst, byte[] src) {
        int n = Math.min(src.length, Math.max(dst.length - 1, 0));
        System.arraycopy(src, 0, dst, 0, n);
        Arrays.fill(dst, n, dst.length, (byte) 0);
    }

    public static int Sizeof(Object obj) {
        return walk(obj, null, true);
    }

    public static byte[] ObjToBytes(Object obj) {
        ByteBuffer buf = ByteBuffer.allocate(Sizeof(obj)).order(ByteOrder.LITTLE_ENDIAN);
        walk(obj, buf, true);
        return buf.array();
    }

    /**
     * Fills obj's fields from bytes laid out as ObjToBytes writes them.
     */
    public static void BytesToObj(Object obj, byte[] bytes) {
        walk(obj, ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN), false);
    }

    /**
     * Returns the byte size of obj; with a buffer, also writes obj into it (toBytes) or reads obj
     * from it.
     */
    private static int walk(Object obj, ByteBuffer buf, boolean toBytes) {
        int size = 0;
        try {
            for (Field f : fields(obj.getClass())) {
                Class<?> type = f.getType();
                if (type == byte[].class) {
                    byte[] a = (byte[]) f.get(obj);
                    if (buf != null) {
                        if (toBytes) {
                            buf.put(a);
                        } else {
                            buf.get(a);
                        }
                    }
                    size += a.length;
                } else if (type == int.class) {
                    if (buf != null) {
                        if (toBytes) {
                            buf.putInt(f.getInt(obj));
                        } else {
                            f.setInt(obj, buf.getInt());
                        }
                    }
                    size += 4;
                } else if (type == boolean.class) {
                    if (buf != null) {
                        if (toBytes) {
                            buf.put((byte) (f.getBoolean(obj) ? 1 : 0));
                        } else {
                            f.setBoolean(obj, buf.get() != 0);
                        }
                    }
                    size += 1;
                } else {
                    size += walk(f.get(obj), buf, toBytes);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return size;
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        Collections.sort(list, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return list;
    }
}
