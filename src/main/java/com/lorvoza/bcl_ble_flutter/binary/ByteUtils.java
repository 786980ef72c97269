/*
 * Converts between Java values and raw bytes: it serializes and deserializes BinaryRecord
 * subclasses by reflection, and it also offers hex, byte-order, bit and string helpers.
 * getFieldInfos describes a record by walking its class chain and looking up each field named by
 * getIgnoredFields through getFieldInfo, then caches the ordered list in fieldInfoCache.
 * readStruct creates a record and fills those fields in order from a ByteReader via readValue.
 * toBytes walks the same list and writes each value into a ByteBuffer through writeValue, and
 * nested records recurse through both pairs. Each helper interprets its own endian or reverse
 * flag, so the byte order is noted at each method.
 */
package com.lorvoza.bcl_ble_flutter.binary;

import com.lorvoza.bcl_ble_flutter.model.BinaryRecord;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  字节操作类
 *
 */
public class ByteUtils
{
    /**
     * Holds the per-class field lists built by getFieldInfos; an entry is added the first time a
     * class is looked up, and nothing shown removes entries.
     */
    private static Map<Class<? extends BinaryRecord>,List<FieldInfo>> fieldInfoCache = new HashMap();

    /**
     * Returns null when type does not itself declare fieldName (getDeclaredField ignores
     * superclass fields) or when reflection fails.
     */
    public static FieldInfo getFieldInfo(Class<?> type,String fieldName)
    {
        try
        {
            Field field = type.getDeclaredField(fieldName);
            field.setAccessible(true);
            Method lengthMethod = null;
            if(field.getType().isArray())
            {
                // 数组字段的长度由 lengthOfXxx 或 lengthOfxxx 方法给出
                try
                {
                    // getMethod sees only public methods, inherited ones included; for a field
                    // named data it tries lengthOfData, then lengthOfdata. If neither exists,
                    // lengthMethod stays null and readStruct then needs an array preset by the
                    // constructor.
                    lengthMethod = type.getMethod("lengthOf"+field.getName().substring(0,1).toUpperCase()+field.getName().substring(1));
                }
                catch(Exception e)
                {
                    try{ lengthMethod = type.getMethod("lengthOf"+field.getName());}catch(Exception e1){}
                }
            }
            return new FieldInfo(field,lengthMethod);
        }
        catch(Exception e)
        {
        }
        return null;
    }

    /**
     * Pairs a record field, already made accessible, with the optional method that sizes it when
     * the field is an array.
     */
    public static class FieldInfo
    {
        public final Field field;
        // 长度方法
        public final Method lengthMethod;

        public FieldInfo(Field field,Method lengthMethod)
        {
            this.field = field;
            this.lengthMethod = lengthMethod;
        }
    }

    public static Object readValue(ByteReader byteReader,Class<?> valueClass)
    {
        // Nested records are checked first and decoded recursively; the result is null if
        // readStruct fails for them.
        if (BinaryRecord.class.isAssignableFrom(valueClass))
        {
            return readStruct(byteReader, (Class<BinaryRecord>) valueClass);
        }
        if (byte.class.equals(valueClass))
        {
            return byteReader.readByte();
        }
        else if (short.class.equals(valueClass))
        {
            return byteReader.readShort();
        }
        else if (int.class.equals(valueClass))
        {
            return byteReader.readInt();
        }
        else if (long.class.equals(valueClass))
        {
            return byteReader.readLong();
        }
        else if (float.class.equals(valueClass))
        {
            return byteReader.readFloat();
        }
        else if (double.class.equals(valueClass))
        {
            return byteReader.readDouble();
        }
        else
        {
            // Only primitive classes reach a reader; wrapper classes such as Integer land in this
            // branch.
            throw new RuntimeException("不支持的数据类型: " + valueClass.getName());
        }
    }

    public static void writeValue(ByteBuffer byteBuffer,Object data,Class<?> valueClass)
    {
        // A nested record is serialized on its own using this buffer's current byte order, and its
        // bytes are appended.
        if (BinaryRecord.class.isAssignableFrom(valueClass))
        {
            byteBuffer.put(toBytes((BinaryRecord)data,ByteOrder.BIG_ENDIAN.equals(byteBuffer.order())));
        }
        else if (byte.class.equals(valueClass))
        {
            // data must be the boxed form of valueClass, because each cast unboxes it; for
            // example, an Integer is needed for int.
            byteBuffer.put((byte) data);
        }
        else if (short.class.equals(valueClass))
        {
            byteBuffer.putShort((short) data);
        }
        else if (int.class.equals(valueClass))
        {
            byteBuffer.putInt((int) data);
        }
        else if (long.class.equals(valueClass))
        {
            byteBuffer.putLong((long) data);
        }
        else if (float.class.equals(valueClass))
        {
            // Writing the raw bit pattern makes the four bytes match what ByteReader.readFloat
            // turns back into the value through Float.intBitsToFloat.
            byteBuffer.putInt(Float.floatToIntBits((float) data));
        }
        else if (double.class.equals(valueClass))
        {
            byteBuffer.putLong(Double.doubleToLongBits((double) data));
        }
        else
        {
            throw new RuntimeException("unsupported_type" + valueClass.getName());
        }
    }

    public static String toHex(boolean reverse,byte bytes[])
    {
        // A zero char as space means no separator is written.
        return toHex(reverse,bytes,(char)0);
    }

    public static String toHex(boolean reverse,byte bytes[],int start,int length)
    {
        return toHex(reverse,bytes,(char)0,start,length);
    }

    public static String toHex(boolean reverse,byte bytes[],char space)
    {
        return toHex(reverse,bytes,space,0,bytes.length);
    }

    public static String toHex(boolean reverse,byte bytes[],char space,int start,int length)
    {
        StringBuffer sb = new StringBuffer();
        // With reverse true, bytes print in array order; with false, from the last to the first.
        // {0x12, 0x34} gives "1234" or "3412", and with space '-' it gives "12-34" or "34-12".
        if(reverse)
        {
            for (int i = 0; i < length; i++)
            {
                if (i > 0 && space != 0) {
                    sb.append(space);
                }
                sb.append(byteToHex(bytes[i + start]));
            }
        }
        else
        {
            for (int i = length-1; i >=0; i--)
            {
                // The separator goes before every byte except the first one printed, which in this
                // branch is the byte at length-1.
                if (i<(length-1) && space != 0) {
                    sb.append(space);
                }
                sb.append(byteToHex(bytes[i + start]));
            }
        }
        return sb.toString();
    }

    public static String intToHex(int num)
    {
        // Prints the most significant byte first, keeping leading zeros, so 0x00AB12CD gives
        // "00AB12CD"; the signed shift may bring in sign bits, but the byte cast keeps only the
        // low 8.
        return new StringBuffer().append(byteToHex((byte) ((num & 0xff000000) >> 24))).append(byteToHex((byte) ((num & 0x00ff0000) >> 16))).append(byteToHex((byte) ((num & 0x0000ff00) >> 8))).append(byteToHex((byte) (num & 0x000000ff))).toString();
    }


    public static String longToHex(long num)
    {
        // Uses the same scheme for eight bytes, so the result is always 16 uppercase digits.
        return new StringBuffer().
                append(byteToHex((byte) ((num & 0xff00000000000000L) >> 56))).
                append(byteToHex((byte) ((num & 0x00ff000000000000L) >> 48))).
                append(byteToHex((byte) ((num & 0x0000ff0000000000L) >> 40))).
                append(byteToHex((byte) ((num & 0x000000ff00000000L) >> 32))).
                append(byteToHex((byte) ((num & 0x00000000ff000000L) >> 24))).
                append(byteToHex((byte) ((num & 0x0000000000ff0000L) >> 16))).
                append(byteToHex((byte) ((num & 0x000000000000ff00L) >> 8))).
                append(byteToHex((byte) (num & 0x00000000000000ffL))).toString();
    }

    public static String shortToHex(short num)
    {
        return new StringBuffer().append(byteToHex((byte) ((num & 0xff00) >> 8))).append(byteToHex((byte) (num & 0x00ff))).toString();
    }


    public static byte[] shortToBytes(boolean bigEndian,short num)
    {
        byte b[];

        if(bigEndian)
        {
            // With bigEndian true, the low byte comes first; with false, the high byte does.
            // 0x1234 gives {0x34, 0x12} or {0x12, 0x34}.
            b = new byte[] {(byte) (num & 0x00ff),(byte) ((num >> 8) & 0x00ff)};
        }
        else
        {
            b = new byte[] {(byte) ((num >> 8) & 0x00ff),(byte) (num & 0x00ff)};
        }

        return b;
    }


    public static byte[] intToBytes(boolean bigEndian,int num)
    {
        byte b[];

        if(bigEndian)
        {
            // Follows the same pattern for four bytes: with true, 0x12345678 gives {0x78, 0x56,
            // 0x34, 0x12}; with false, it gives {0x12, 0x34, 0x56, 0x78}.
            b = new byte[] {(byte) (num & 0x000000ff),(byte) ((num >> 8) & 0x000000ff),(byte) ((num >> 16) & 0x000000ff),(byte) ((num >> 24) & 0x000000ff)};
        }
        else
        {
            b = new byte[] {(byte) ((num >> 24) & 0x000000ff),(byte) ((num >> 16) & 0x000000ff),(byte) ((num >> 8) & 0x000000ff),(byte) (num & 0x000000ff)};
        }
        return b;
    }

    public static byte[] intToTwoBytes(boolean bigEndian,int num)
    {
        byte b[];
        if(bigEndian)
        {
            // Keeps only the low 16 bits, and here true puts the high byte first: 0x1234 gives
            // {0x12, 0x34}, while false gives {0x34, 0x12}.
            b = new byte[] {(byte) ((num >> 8) & 0x000000ff),(byte) (num & 0x000000ff)};
        }
        else
        {
            b = new byte[] {(byte) (num & 0x000000ff),(byte) ((num >> 8) & 0x000000ff)};
        }
        return b;
    }


    public static byte[] intToSingleByte(boolean bigEndian,int num)
    {
        byte b[];

        if(bigEndian)
        {
            // With true, the result is bits 8 to 15; with false, bits 0 to 7. 0x1234 gives {0x12}
            // or {0x34}.
            b = new byte[] {(byte) ((num >> 8) & 0x000000ff)};
        }
        else
        {
            b = new byte[] {(byte) (num & 0x000000ff)};
        }
        return b;
    }

    public static byte[] shortToSingleByte(boolean bigEndian,short num)
    {
        byte b[];

        if(bigEndian)
        {
            // Makes the same choice between high and low byte for a short.
            b = new byte[] {(byte) ((num >> 8) & 0x00ff)};
        }
        else
        {
            b = new byte[] {(byte) (num & 0x00ff)};
        }
        return b;
    }


    public static byte[] hexToBytes(boolean reverse, String hex)
    {
        return hexToBytes(reverse,hex,false);
    }

    /**
     *  hex转换成byte数组
     */
    public static byte[] hexToBytes(boolean reverse, String hex,boolean withSpace)
    {
        hex = hex.toUpperCase();
        // Each byte takes two characters, or three when withSpace is set so that one separator
        // follows each pair. "12 34" has length 5, and (5+1)/3 gives 2 bytes. Without withSpace,
        // an odd trailing character is ignored.
        int n = hex.length() / 2;
        int m = 2;
        if(withSpace)
        {
            n = (hex.length() + 1) / 3;
            m = 3;
        }
        byte b[] = new byte[n];
        for (int i = 0; i < n; i++)
        {
            int h1 = hex.charAt(i * m + 0);
            int h2 = hex.charAt(i * m + 1);
            // Subtracting 0x30 maps '0' to '9' onto 0 to 9 and maps uppercase 'A' to 'F' onto 17
            // to 22; the extra 7 brings those to 10 to 15. For example, "1A" gives 1*16 + 10 =
            // 0x1A.
            h1 = h1 - 0x30;
            h2 = h2 - 0x30;
            if (h1 > 9)
            {
                h1 = h1 - 0x07;
            }
            if (h2 > 9)
            {
                h2 = h2 - 0x07;
            }
            // With reverse true, the string's order is kept; with false, the array is filled from
            // the end, so "1234" gives {0x12, 0x34} or {0x34, 0x12}.
            if(reverse)
                b[i] = (byte) (h1 * 16 + h2);
            else
                b[n - 1 - i] = (byte) (h1 * 16 + h2);
        }
        return b;
    }

    //两位hex转换成一个byte
    public static byte hexToByte(String hex)
    {
        hex = hex.toUpperCase();
        // Applies the same digit mapping to the first two characters only.
        int h1 = hex.charAt(0) - 0x30;
        int h2 = hex.charAt(1) - 0x30;
        return (byte) (((h1 > 9 ? h1 - 0x07 : h1) << 4) + (h2 > 9 ? h2 - 0x07 : h2));
    }

    public static String byteToHex(byte b)
    {
        int tmp = b;
        // -1 becomes 255 and prints as "FF"; the high and low nibbles each index HEX_CHARS.
        if (tmp < 0)
        {
            tmp += 256;
        }
        char tohex[] = new char[2];
        tohex[0] = HEX_CHARS.charAt(tmp / 16);
        tohex[1] = HEX_CHARS.charAt(tmp % 16);
        return new String(tohex);
    }


    public static byte[] concat(List<byte[]> list)
    {
        // Sizes the result first, then copies each array in list order.
        int length = 0;

        for(int i=0;i<list.size();i++)
        {
            length+=(list.get(i).length);
        }

        byte b[] = new byte[length];
        int index = 0;

        for(int i=0;i<list.size();i++)
        {
            System.arraycopy(list.get(i),0,b,index,list.get(i).length);
            index+=list.get(i).length;
        }

        return b;
    }

    public static byte[] concat(byte[] ... bytes)
    {
        // Works the same way as the list form, in argument order.
        int length = 0;

        for(int i=0;i<bytes.length;i++)
        {
            length+=(bytes[i].length);
        }

        byte b[] = new byte[length];
        int index = 0;

        for(int i=0;i<bytes.length;i++)
        {
            System.arraycopy(bytes[i],0,b,index,bytes[i].length);
            index+=bytes[i].length;
        }

        return b;
    }





    //读写字节
    public static byte[] longToBytes(boolean bigEndian, long l)
    {
        byte[] buf = new byte[8];
        // With bigEndian true, the low byte is written first (shifts 0, 8, … 56); with false, the
        // high byte is written first.
        if (bigEndian)
        {
            for (int i = 0; i < 8; i++)
            {
                buf[i] = (byte) (l >> ((i << 3)) & 0xff);
            }
        }
        else
        {
            for (int i = 0; i < 8; i++)
            {
                buf[i] = (byte) (l >> (((7 - i) * 8)) & 0xff);
            }
        }
        return buf;
    }

    //从bytes数组的offset处读取length个字节，无符号组合成一个long
    public static long bytesToLong(boolean bigEndian, byte[] bytes, int offset, int length)
    {
        long ans = 0;
        // With true, the first byte is the most significant: {0x01, 0x02} with length 2 gives
        // 0x0102, and with false it gives 0x0201. Above 8 bytes, the bytes processed first are
        // shifted out of the long.
        if (bigEndian)
        {
            for (int i = 0; i <= length - 1; i++)
            {
                int c = bytes[offset + i];
                if (c < 0)
                {
                    c += 256;
                }
                ans = (ans << 8) + c;
            }
        }
        else
        {
            for (int i = length - 1; i >= 0; i--)
            {
                int c = bytes[offset + i];
                if (c < 0)
                {
                    c += 256;
                }
                ans = (ans << 8) + c;
            }
        }
        return ans;
    }

    public static int bytesToInt(boolean bigEndian, byte[] bytes)
    {
        int ans = 0;
        if (bigEndian)
        {
            // Reads exactly four bytes; with true, bytes[0] is the least significant, so {0x78,
            // 0x56, 0x34, 0x12} gives 0x12345678. With false, bytes[0] is the most significant.
            ans = (bytes[0] & 0x000000ff) | ((bytes[1] & 0x000000ff) << 8) | ((bytes[2] & 0x000000ff) << 16) | (((bytes[3] & 0x000000ff) << 24));
        }
        else
        {
            ans = (bytes[3] & 0x000000ff) | ((bytes[2] & 0x000000ff) << 8) | ((bytes[1] & 0x000000ff) << 16) | (((bytes[0] & 0x000000ff) << 24));
        }
        return ans;
    }


    public static int bytesToInt(byte[] bytes)
    {
        int ans = 0;
        // Always treats bytes[0] as the most significant byte.
        ans = (bytes[3] & 0x000000ff) | ((bytes[2] & 0x000000ff) << 8) | ((bytes[1] & 0x000000ff) << 16) | (((bytes[0] & 0x000000ff) << 24));
        return ans;
    }


    public static int unsignedShort(short num)
    {
        int n = num;
        if(n<0)
        {
            // Adds 2^16, so (short) -1 becomes 65535.
            n = 65536+n;
        }
        return n;
    }

    public static long unsignedInt(int num)
    {
        long n = num;
        if(n<0)
        {
            // Integer.MAX_VALUE*2 + 2 equals 2^32, so -1 becomes 4294967295; the L suffix keeps
            // the sum from overflowing int.
            n = n + Integer.MAX_VALUE*2L+2L;
        }
        return n;
    }

    //将bytes数组转换为无符号的short
    public static int bytesToUnsignedShort(byte[] bytes)
    {
        // bytes[0] is the high byte: {0xFF, 0xFE} gives 65534, while bytesToShort gives -2 for the
        // same bytes.
        return (bytes[0] & 0x000000ff) << 8 | (bytes[1] & 0x000000ff);
    }
    //将bytes数组转换为short
    public static short bytesToShort(byte[] bytes)
    {
        return (short) ((bytes[0] & 0x000000ff) << 8 | (bytes[1] & 0x000000ff));
    }

    //将byte作为低字节转换为short
    public static short byteToShort(byte num)
    {
        byte b[] = {0, num};
        // The zero high byte makes this zero-extend, so (byte) 0xFF becomes 255, not -1.
        return (short) ((b[1] & 0x000000ff) | ((b[0] & 0x000000ff) << 8));
    }

    //将有符号byte转换为无符号值
    public static short byteToUnsigned(byte num)
    {
        short n = num;
        if(n<0)
        {
            n+=256;
        }
        return n;
    }

    public static int byteToUnsignedShort(byte num)
    {
        return num & 0xff;
    }

    //返回byte值,在byte中的第bit位
    public static boolean getBit(byte num, int bit)
    {
        int mask = 1 << bit;
        // Bit 0 is the least significant; bits above 7 always read false, because the unsigned
        // value is at most 255.
        int bits =byteToUnsigned((byte) num);

        return((bits&mask) != 0);
    }
    //返回short值中的第bit位
    public static boolean getBit(short num, int bit)
    {
        int mask = 1 << bit;
        int bits =unsignedShort(num);
        return((bits&mask) != 0);
    }
    //返回int值中的第bit位
    public static boolean getBit(int num, int bit)
    {
        // 1 << bit is an int shift, so bit 31 gives a negative mask; its sign extension still has
        // bit 31 set, and because bits holds the unsigned value, the test works for the sign bit.
        long mask = 1 << bit;
        long bits = unsignedInt(num);
        return((bits&mask) != 0);
    }


    //设置byte值，在byte中的第bit位
    public static byte setBit(byte num, int bit, boolean value)
    {
        short bits = byteToUnsigned(num);
        // setBit((byte) 0, 7, true) gives 0x80, returned as -128; the cast back drops any bit
        // above 7.
        bits = (short) (value? bits|(1<<bit) : bits&(~(1<<bit)));
        return (byte) bits;
    }

    //设置short值，在short中的第bit位
    public static short setBit(short num, int bit, boolean value)
    {
        int bits = unsignedShort(num);
        bits = value? bits|(1<<bit) : bits&(~(1<<bit));
        return (short) bits;
    }

    //设置int值，在int中的第bit位
    public static int setBit(int num, int bit, boolean value)
    {
        long bits = unsignedInt(num);
        bits = value? bits|(1<<bit) : bits&(~(1<<bit));
        return (int) bits;
    }

    public static int checksum(byte[] bs, int start, int length)
    {
        long ans = 0;
        for (int i = 0; i < length; ++i)
        {
            ans += (bs[start + i] & 0xff);
        }
        // Sums the unsigned bytes modulo 256: {0xFF, 0x02} sums to 0x101 and returns 1.
        return (int) (ans & 0xff);
    }
    //是否全部为0
    public static boolean isAllZero(byte[] data, int offset, int length)
    {
        // A length of 0 returns true.
        for (int i = 0; i < length; ++i)
        {
            if (data[offset + i] != 0)
                return (false);
        }
        return (true);
    }
    //复制范围内的值，返回一个数组
    public static byte[] copyRange(byte[] data, int offset, int length)
    {
        byte ans[] = new byte[length];
        System.arraycopy(data, offset, ans, 0, length);
        return (ans);
    }

    public static String readCString(byte data[])
    {
        try
        {
            int n = 0;
            // Stops at the first zero byte or the end of the array, decodes with the platform
            // default charset and trims surrounding whitespace; a leading zero gives "".
            while (n < data.length && data[n] != 0)
            {
                ++n;
            }
            if (n > 0)
                return (new String(data, 0, n).trim());
            else
                return ("");
        }
        catch (Exception e)
        {
            throw (new RuntimeException(e));
        }
    }

    public static String readString(byte data[], String charsetName)
    {
        try
        {
            int n = 0;
            while (n < data.length && data[n] != 0)
            {
                ++n;
            }
            // Uses the same scan; an unknown charsetName makes the String constructor throw, and
            // the exception is rethrown wrapped in a RuntimeException.
            if (n > 0)
                return (new String(data, 0, n, charsetName).trim());
            else
                return ("");
        }
        catch (Exception e)
        {
            throw (new RuntimeException(e));
        }
    }

    public static void writeString(byte data[], String value, byte defaultValue)
    {
        try
        {
            // Encodes with MS936, fills the whole buffer with defaultValue, then copies as many
            // encoded bytes as fit, so longer strings are cut and shorter ones are padded.
            byte valueBytes[] = value.getBytes("MS936");
            Arrays.fill(data, defaultValue);
            System.arraycopy(valueBytes, 0, data, 0, Math.min(data.length, valueBytes.length));
        }
        catch (Exception e)
        {
            throw (new RuntimeException(e));
        }
    }


    public static String bytesToAscii(boolean reverse,byte[] bytes)
    {
        StringBuffer sb = new StringBuffer();
        int length = bytes.length;

        if(reverse)
        {
            for(int i=0;i<length;i++)
            {
                // Zero bytes are skipped rather than ending the string, and each other byte is
                // cast straight to char; reverse true keeps array order, and false reverses it.
                if(bytes[i]!=0)
                {
                    sb.append((char)bytes[i]);
                }
            }
        }
        else
        {
            for(int i=length-1;i>=0;i--)
            {
                if(bytes[i]!=0)
                {
                    sb.append((char)bytes[i]);
                }
            }
        }
        return sb.toString();
    }

    public static boolean arraysEqual(byte[] bs1, byte[] bs2)
    {
        // Two nulls also compare as unequal.
        if (bs1 == null || bs2 == null)
            return (false);
        if (bs1.length != bs2.length)
            return (false);
        for (int i = 0; i < bs1.length; ++i)
        {
            if (bs1[i] != bs2[i])
                return (false);
        }
        return (true);
    }

    public static boolean startsWith(byte[] bs1, byte[] bs2, int length)
    {
        // Returns true when bs2 starts with the first length bytes of bs1; a length of 0 or less
        // means all of bs1, and a bs1 longer than bs2 returns false.
        if (bs1 == null || bs2 == null)
            return (false);
        if (bs1.length > bs2.length)
            return (false);
        if (length <= 0)
            length = bs1.length;
        for (int i = 0; i < length; ++i)
        {
            if (bs1[i] != bs2[i])
                return (false);
        }
        return (true);
    }

    /**
     * Each index is a nibble from 0 to 15.
     */
    private static final String HEX_CHARS = "0123456789ABCDEF";

    public static byte[] toBytes(BinaryRecord record,boolean bigEndian)
    {
        try
        {
            List<FieldInfo> fieldInfos = getFieldInfos(record.getClass());
            // The buffer is fixed at 128 bytes; a record whose encoding is longer makes ByteBuffer
            // throw BufferOverflowException, which is rethrown wrapped in a RuntimeException.
            ByteBuffer byteBuffer = ByteBuffer.allocate(128);//新建缓冲区

            if(bigEndian)
            {
                // The flag is applied as the ByteBuffer order, so with true an int 1 is written as
                // 00 00 00 01.
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
            }
            else
            {
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }

            for (FieldInfo fieldInfo : fieldInfos)
            {
                Class<?> valueClass = fieldInfo.field.getType();
                Object data = fieldInfo.field.get(record);
                if(!valueClass.isArray())
                {
                    writeValue(byteBuffer,data,valueClass);
                }
                else
                {
                    // Array fields write every element in index order with no length prefix, so a
                    // reader gets the count from a preset array or a lengthOf method.
                    valueClass = valueClass.getComponentType();
                    int valueSize = Array.getLength(data);
                    for (int i = 0; i < valueSize; i++)
                    {
                        writeValue(byteBuffer,Array.get(data, i),valueClass);
                    }
                }
            }
            ((Buffer) byteBuffer).flip();
            //新建一个ByteArrayOutputStream
            ByteArrayOutputStream  byteArrayOutputStream = new ByteArrayOutputStream();
            // After flip, the limit equals the number of bytes written, so only that prefix of the
            // backing array is copied out.
            byteArrayOutputStream.write(byteBuffer.array(), 0, byteBuffer.limit());
            byteArrayOutputStream.flush();
            byte[] bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return bytes;
        }

        catch(Exception e)
        {
            throw(new RuntimeException(e));
        }
    }

    public static <T extends BinaryRecord> T readStruct(ByteReader byteReader, Class<T> cl)
    {
        // A null reader yields null rather than an exception.
        if (byteReader == null)
            return (null);
        try
        {
            // Requires an accessible no-arg constructor.
            T ans = cl.newInstance();
            List<FieldInfo> fieldInfos = getFieldInfos(cl);
            for (FieldInfo fieldInfo : fieldInfos)
            {
                Class<?> valueClass = fieldInfo.field.getType();
                if (valueClass.isArray())
                {
                    valueClass = valueClass.getComponentType();
                    // 动态
                    int valueSize = 0;
                    // An array already created by the constructor fixes the element count.
                    // Otherwise the length method is invoked on the record, which already holds
                    // every field read before this one, so an earlier count field can size the
                    // array.
                    Object data = fieldInfo.field.get(ans);
                    if (data != null)
                    {
                        valueSize = Array.getLength(data);
                    }
                    else if (fieldInfo.lengthMethod != null)
                    {
                        // The return value is parsed through its string form, so it must print as
                        // a decimal int.
                        valueSize = new Integer(String.valueOf(fieldInfo.lengthMethod.invoke(ans)));
                        data = Array.newInstance(valueClass, valueSize);
                        fieldInfo.field.set(ans, data);
                    }
                    else
                    {
                        throw(new RuntimeException(String.format("%s%s", "field_length_not_defined", fieldInfo.field.getName())));
                    }
                    // This compares an element count with remaining bytes: with 10 byte elements
                    // requested and 4 bytes left, 4 are read and the rest stay 0.
                    if(valueSize > byteReader.remaining())
                    {
                        valueSize = byteReader.remaining();
                    }
                    for (int i = 0; i < valueSize; i++)
                    {
                        Array.set(data, i, readValue(byteReader,valueClass));
                    }
                }
                else
                {
                    fieldInfo.field.set(ans, readValue(byteReader,valueClass));
                }
            }
            return (ans);
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Every caught failure, including a CodecException from input that is too short, is
        // printed, and the method ends here with null.
        return (null);
    }


    /**
     * 根据类型获取字段列表
     */
    public static List<FieldInfo> getFieldInfos(Class<? extends BinaryRecord> cls)
            throws IllegalAccessException, InstantiationException
    {
        // A cached list is returned as the same shared instance.
        List<FieldInfo> fieldInfos = fieldInfoCache.get(cls);
        if (fieldInfos != null)
            return (fieldInfos);
        fieldInfos = new ArrayList<>();
        Class<?> clEx = cls;
        FieldInfo fieldInfo;
        do
        {
            // Creates a throwaway instance of each class in the chain to ask which field names it
            // lists, so every level needs a no-arg constructor; names not declared at that level
            // are skipped.
            List<String> ignoredFields = ((BinaryRecord) clEx.newInstance()).getIgnoredFields();
            // Walking the names backwards while inserting at index 0 keeps each class's listed
            // order and puts superclass fields first: C listing [a, b] under B listing [x, y]
            // gives [x, y, a, b].
            for (int i = ignoredFields.size() - 1; i >= 0; --i)
            {
                String ignoredField = ignoredFields.get(i);
                fieldInfo = getFieldInfo(clEx, ignoredField);
                if (fieldInfo != null)
                {
                    fieldInfos.add(0, fieldInfo);
                }
            }
            // The loop stops once the parent is BinaryRecord, so fields declared in BinaryRecord
            // itself are never collected.
            clEx = clEx.getSuperclass();
        }
        while (!BinaryRecord.class.equals(clEx));
        fieldInfoCache.put(cls, fieldInfos);
        return (fieldInfos);
    }

}
