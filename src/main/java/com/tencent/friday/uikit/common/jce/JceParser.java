package com.tencent.friday.uikit.common.jce;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the UnityKit message structs (jce.UnityKit.UK*) in the JCE tagged encoding that
 * the engine uses both ways. A struct's fields carry the tags 0, 1, 2 ... in the order they are
 * declared, as its static TAGS lists them (reflection may return fields in another order, as ART
 * does); a null field is not written and stays null when read. Each value starts with a head
 * byte, tag in the high four bits and wire type in the low four (a tag of 15 or more follows in a
 * byte of its own). A message is one struct's fields, without begin and end marks. A tag that the
 * struct does not have, like any other mismatch, makes the message unreadable.
 */
public final class JceParser {
    private static final int BYTE = 0, SHORT = 1, INT = 2, STRING1 = 6, STRING4 = 7, LIST = 9,
            STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12, SIMPLE_LIST = 13;

    private JceParser() {
    }

    /** Decodes a message into a new struct of the given class; null when the bytes do not parse. */
    public static <T> T Parser(byte[] bytes, Class<T> cls) {
        if (bytes == null || cls == null) {
            return null;
        }
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes);
            T struct = cls.getDeclaredConstructor().newInstance();
            readFields(in, struct, false);
            return struct;
        } catch (Exception e) {
            return null;
        }
    }

    /** Encodes a struct as a message. */
    public static byte[] toByteArray(Object struct) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeFields(out, struct);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return out.toByteArray();
    }

    /** The struct's tagged fields, in the order of its TAGS (its declaration order). */
    private static List<Field> fields(Class<?> cls) throws ReflectiveOperationException {
        List<Field> fields = new ArrayList<>();
        Field tags = cls.getDeclaredField("TAGS");
        tags.setAccessible(true);
        for (String name : (String[]) tags.get(null)) {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static void writeFields(ByteArrayOutputStream out, Object struct) throws ReflectiveOperationException {
        List<Field> fields = fields(struct.getClass());
        for (int tag = 0; tag < fields.size(); tag++) {
            Object value = fields.get(tag).get(struct);
            if (value != null) {
                write(out, value, tag);
            }
        }
    }

    private static void write(ByteArrayOutputStream out, Object value, int tag) throws ReflectiveOperationException {
        if (value instanceof Integer) {
            writeInt(out, (Integer) value, tag);
        } else if (value instanceof Boolean) {
            writeInt(out, (Boolean) value ? 1 : 0, tag);
        } else if (value instanceof String) {
            byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
            if (text.length <= 255) {
                writeHead(out, STRING1, tag);
                out.write(text.length);
            } else {
                writeHead(out, STRING4, tag);
                out.write(ByteBuffer.allocate(4).putInt(text.length).array(), 0, 4);
            }
            out.write(text, 0, text.length);
        } else if (value instanceof byte[]) {
            byte[] data = (byte[]) value;
            writeHead(out, SIMPLE_LIST, tag);
            writeHead(out, BYTE, 0);
            writeInt(out, data.length, 0);
            out.write(data, 0, data.length);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            writeHead(out, LIST, tag);
            writeInt(out, list.size(), 0);
            for (Object item : list) {
                write(out, item, 0);
            }
        } else {
            writeHead(out, STRUCT_BEGIN, tag);
            writeFields(out, value);
            writeHead(out, STRUCT_END, 0);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int tag) {
        if (value == 0) {
            writeHead(out, ZERO, tag);
        } else if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            writeHead(out, BYTE, tag);
            out.write(value);
        } else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            writeHead(out, SHORT, tag);
            out.write(value >> 8);
            out.write(value);
        } else {
            writeHead(out, INT, tag);
            out.write(ByteBuffer.allocate(4).putInt(value).array(), 0, 4);
        }
    }

    private static void writeHead(ByteArrayOutputStream out, int type, int tag) {
        if (tag < 15) {
            out.write(tag << 4 | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    /** Reads tagged values into the struct up to its end mark (nested) or the end of the bytes. */
    private static void readFields(ByteBuffer in, Object struct, boolean nested) throws Exception {
        List<Field> fields = fields(struct.getClass());
        while (nested || in.hasRemaining()) {
            int head = in.get() & 0xFF;
            int type = head & 0x0F;
            int tag = head >> 4;
            if (tag == 15) {
                tag = in.get() & 0xFF;
            }
            if (type == STRUCT_END) {
                if (!nested) throw new IllegalArgumentException("end mark outside a struct");
                return;
            }
            Field field = fields.get(tag);
            field.set(struct, read(in, type, field.getGenericType()));
        }
    }

    private static Object read(ByteBuffer in, int type, Type target) throws Exception {
        Class<?> cls = target instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) target).getRawType() : (Class<?>) target;
        if (cls == int.class || cls == Integer.class) {
            return readInt(in, type);
        } else if (cls == boolean.class || cls == Boolean.class) {
            return readInt(in, type) != 0;
        } else if (cls == String.class) {
            if (type != STRING1 && type != STRING4) throw new IllegalArgumentException("not a string");
            int length = type == STRING1 ? in.get() & 0xFF : in.getInt();
            byte[] text = new byte[checkLength(in, length)];
            in.get(text);
            return new String(text, StandardCharsets.UTF_8);
        } else if (cls == byte[].class) {
            if (type != SIMPLE_LIST || in.get() != BYTE) throw new IllegalArgumentException("not bytes");
            byte[] data = new byte[checkLength(in, readInt(in, in.get() & 0x0F))];
            in.get(data);
            return data;
        } else if (List.class.isAssignableFrom(cls)) {
            if (type != LIST) throw new IllegalArgumentException("not a list");
            Type item = ((ParameterizedType) target).getActualTypeArguments()[0];
            int size = checkLength(in, readInt(in, in.get() & 0x0F));
            ArrayList<Object> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(read(in, in.get() & 0x0F, item));
            }
            return list;
        }
        if (type != STRUCT_BEGIN) throw new IllegalArgumentException("not a struct");
        Object struct = cls.getDeclaredConstructor().newInstance();
        readFields(in, struct, true);
        return struct;
    }

    private static int readInt(ByteBuffer in, int type) {
        switch (type) {
            case ZERO: return 0;
            case BYTE: return in.get();
            case SHORT: return in.getShort();
            case INT: return in.getInt();
            default: throw new IllegalArgumentException("not an int");
        }
    }

    private static int checkLength(ByteBuffer in, int length) {
        if (length < 0 || length > in.remaining()) throw new BufferUnderflowException();
        return length;
    }
}
