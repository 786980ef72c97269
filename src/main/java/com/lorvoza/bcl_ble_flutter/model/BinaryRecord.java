/*
 * Base type for records that ByteUtils turns into and out of bytes. serialize delegates to
 * ByteUtils.toBytes. Each parse overload builds a ByteReader over the input, fills a new instance
 * through ByteUtils.readStruct, and reports the reader position through an optional len array. A
 * CodecException during parsing is turned into a null return. toString reflects over public
 * instance fields and prints numbers and byte arrays as hex.
 */
package com.lorvoza.bcl_ble_flutter.model;

import com.lorvoza.bcl_ble_flutter.binary.ByteReader;
import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.binary.CodecException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BinaryRecord {
    /**
     * Defaults to null; subclasses may override to supply a version.
     */
    public Integer getVersion() {
        return null;
    }
    public List<String> getIgnoredFields() {
        // Defaults to an empty list; Arrays.asList() with no arguments is fixed-size, so callers
        // cannot add to it.
        return Arrays.asList();
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        boolean first = true;
        List<Class> classes = new ArrayList<>();
        Class cl = getClass();
        // Walks up to BinaryRecord, inserting each class at index 0, so the class just below
        // BinaryRecord prints first and the runtime class prints last. A plain BinaryRecord yields
        // "{}".
        while (!cl.equals(BinaryRecord.class)) {
            classes.add(0, cl);
            cl = cl.getSuperclass();
        }
        ret.append("{");
        for (int b = 0; b < classes.size(); ++b) {
            Field[] fields = classes.get(b).getDeclaredFields();
            for (int a = 0; a < fields.length; ++a) {
                int mod = fields[a].getModifiers();
                // Skipping static and non-public fields keeps private state out of the output.
                if (Modifier.isStatic(mod) || !Modifier.isPublic(mod)) continue;
                // A field whose read throws is skipped silently; the exception is caught and the
                // loop continues.
                try {
                    fields[a].setAccessible(true);
                    if ("serialVersionUID".equals(fields[a].getName())) continue;

                    // Null fields are left out, name included, and commas separate only the fields
                    // that print.
                    Object fieldValue = fields[a].get(this);
                    if (fieldValue != null) {
                        if (!first)
                            ret.append(",");
                        else
                            first = false;
                        ret.append(fields[a].getName()).append(":");
                        boolean isSet = false;
                        if (fieldValue.getClass().isArray()) {
                            Class<?> elementClass = fieldValue.getClass().getComponentType();
                            int len = Array.getLength(fieldValue);
                            // Byte arrays print as hex. int, short, long and record arrays print
                            // element by element in brackets only when they have fewer than 20
                            // elements. Longer arrays fall through to the array's default
                            // toString, which gives the type and hash code.
                            if (byte.class.equals(elementClass)) {
                                ret.append(ByteUtils.toHex(true, (byte[])fieldValue));
                                isSet = true;
                            } else if (int.class.equals(elementClass) || short.class.equals(elementClass) || long.class.equals(elementClass)
                                    || BinaryRecord.class.isAssignableFrom(elementClass)) {
                                if (len < 20) {
                                    ret.append("[");
                                    for (int c = 0; c < len; ++c) {
                                        if (c > 0)
                                            ret.append(",");
                                        ret.append(String.valueOf(Array.get(fieldValue, c)));
                                    }
                                    ret.append("]");
                                    isSet = true;
                                }
                            }
                        } else {
                            // Boxed Byte, Short, Integer and Long values print through the
                            // matching ByteUtils hex helper.
                            if (Byte.class.equals(fieldValue.getClass())) {
                                ret.append(ByteUtils.byteToHex((byte)fieldValue));
                                isSet = true;
                            } else if (Short.class.equals(fieldValue.getClass())) {
                                ret.append(ByteUtils.shortToHex((short)fieldValue));
                                isSet = true;
                            } else if (Integer.class.equals(fieldValue.getClass())) {
                                ret.append(ByteUtils.intToHex((int)fieldValue));
                                isSet = true;
                            } else if (Long.class.equals(fieldValue.getClass())) {
                                ret.append(ByteUtils.longToHex((long)fieldValue));
                                isSet = true;
                            } else if (byte.class.equals(fieldValue.getClass())) {
                                ret.append(ByteUtils.byteToHex((byte)fieldValue));
                                isSet = true;
                            } else if (short.class.equals(fieldValue.getClass())) {
                                ret.append(ByteUtils.shortToHex((short)fieldValue));
                                isSet = true;
                            } else if (int.class.equals(fieldValue.getClass())) {
                                ret.append(ByteUtils.intToHex((int)fieldValue));
                                isSet = true;
                            } else if (long.class.equals(fieldValue.getClass())) {
                                ret.append(ByteUtils.longToHex((long)fieldValue));
                                isSet = true;
                            }
                        }
                        // Any other type, such as a String or a nested record, uses its own
                        // toString, so nested records recurse into this method.
                        if (!isSet) {
                            ret.append(fieldValue.toString());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        ret.append("}");
        return ret.toString();
    }

    public byte[] serialize(boolean needHeader) {
        // needHeader is passed straight through; ByteUtils decides the layout.
        return ByteUtils.toBytes(this, needHeader);
    }

    /**
     * len is optional. On success len[0] gets reader.getPosition(), but only when the array has
     * exactly one element. On CodecException len[0] is set to 0 if the array has any element.
     * Other exceptions propagate, and the cast to T is unchecked.
     */
    public static <T extends BinaryRecord> T parse(boolean needHeader, byte[] data,
            Class<T> clt, int[] len) {
        try {
            ByteReader reader = new ByteReader(needHeader, data);
            BinaryRecord obj = ByteUtils.readStruct(reader, clt);
            if (len != null && len.length == 1) {
                len[0] = reader.getPosition();
            }
            return (T) obj;
        } catch (CodecException e) {
            if (len != null && len.length > 0) {
                len[0] = 0;
            }
            return null;
        }
    }

    public static <T extends BinaryRecord> T parse(boolean needHeader, byte[] data,
                                                   String className, int[] len) {
        try {
            // Class.forName loads and initializes the named class. An unknown name prints a stack
            // trace and returns null without touching len.
            Class clt = Class.forName(className);
            ByteReader reader = new ByteReader(needHeader, data);
            BinaryRecord obj = ByteUtils.readStruct(reader, clt);
            if (len != null && len.length == 1) {
                len[0] = reader.getPosition();
            }
            return (T) obj;
        } catch (CodecException e) {
            if (len != null && len.length > 0) {
                len[0] = 0;
            }
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parsing starts at startIdx. On failure len[0] is reset to startIdx rather than 0, so a
     * caller stepping through a buffer sees no progress.
     */
    public static <T extends BinaryRecord> T parse(boolean needHeader, byte[] data,
            int startIdx, Class<T> clt, int[] len) {
        try {
            ByteReader reader = new ByteReader(needHeader, data, startIdx);
            BinaryRecord obj = ByteUtils.readStruct(reader, clt);
            if (len != null && len.length == 1) {
                len[0] = reader.getPosition();
            }
            return (T) obj;
        } catch (CodecException e) {
            if (len != null && len.length > 0) {
                len[0] = startIdx;
            }
            return null;
        }
    }
    public static <T extends BinaryRecord> T parse(boolean needHeader, byte[] data, int startIdx,
            int maxOffset, Class<T> clt, int[] len) {
        try {
            // maxOffset is handed to ByteReader as an extra limit; len is handled as in the
            // startIdx overload.
            ByteReader reader = new ByteReader(needHeader, data, startIdx, maxOffset);
            BinaryRecord obj = ByteUtils.readStruct(reader, clt);
            if (len != null && len.length == 1) {
                len[0] = reader.getPosition();
            }
            return (T) obj;
        } catch (CodecException e) {
            if (len != null && len.length > 0) {
                len[0] = startIdx;
            }
            return null;
        }
    }

}
