/*
 * Reads primitive values one after another from a byte array, between a start position and an
 * exclusive limit, and moves a shared position forward after each read. Every multi-byte read goes
 * through readUnsigned, which checks bounds with checkPosition and builds the bytes into a long.
 * The typed readers then narrow that long or reinterpret it as float or double bits.
 */
package com.lorvoza.bcl_ble_flutter.binary;

/**
 * 字节读取工具类
 *
 */
public class ByteReader {
    //大小端
    private boolean littleEndian = false;
    //byte数组
    private byte[] data;
    //当前读取位置
    private int position;
    //byte长度
    private int limit;


    public ByteReader(boolean littleEndian, byte[] data) {
        this(littleEndian, data, 0, data.length);
    }

    /**
     * 无符号读取一个long
     */
    private long readUnsigned(int length) {
        checkPosition(length);
        long ans = 0;
        // When littleEndian is true, the byte at position becomes the most significant; when
        // false, the last byte does. Example: bytes 01 02 with length 2 give 0x0102 (258) when
        // true and 0x0201 (513) when false.
        if (littleEndian) {
            for (int i = 0; i < length; ++i) {
                // 无符号
                int c = data[position + i];
                // Adding 256 turns the sign-extended byte into 0..255, so -1 becomes 255 and no
                // sign bits spread into ans.
                if (c < 0)
                    c += 256;
                ans = (ans << 8) + c;
            }
        } else {
            for (int i = length - 1; i >= 0; --i) {
                int c = data[position + i];
                if (c < 0)
                    c += 256;
                ans = (ans << 8) + c;
            }
        }
        // Position advances only after checkPosition has passed, so a failed read leaves it
        // unchanged.
        position += length;
        return ans;
    }
    //检测position和limit之间的差是否有足够的长度
    public void checkPosition(int length) {
        // Example: position 6, limit 8 and length 4 throws CodecException, because 6 + 4 > 8.
        if (position < 0 || position + length > this.limit) {
            throw (new CodecException(String.format("position_out_of_boundery", this.position, this.limit, length)));
        }
    }
    //读取一个double
    public double readDouble() {
        return Double.longBitsToDouble(readUnsigned(8));
    }

    //读取一个int
    public int readInt() {
        // The cast keeps the low 32 bits, so the four bytes FF FF FF FF come back as -1.
        return (int) readUnsigned(4);
    }
    //读取一个long
    public long readLong() {
        return readUnsigned(8);
    }

    public int getPosition() {
        return this.position;
    }
    //读取一个short
    public short readShort() {
        return (short) readUnsigned(2);
    }
    //返回当前数据流剩下的体积
    public int remaining() {
        return this.limit - this.position;
    }

    //构造函数
    //大小端，byte数组
    public ByteReader(boolean littleEndian, byte[] data, int start) {
        // The limit defaults to the end of the array.
        this(littleEndian, data, start, data.length);
    }
    //大小端，byte数组，起始点，结束点
    public ByteReader(boolean littleEndian, byte[] data, int start, int limit) {
        // Only start and limit are checked against the array here; each read validates the
        // position later.
        if (start < 0 || limit > data.length) {
            throw (new CodecException(String.format("position_not_correct", start, limit, data.length)));
        }
        this.littleEndian = littleEndian;
        this.data = data;
        this.position = start;
        this.limit = limit;
    }
    //返回1个byte，当前位置的byte值
    public byte readByte() {
        checkPosition(1);
        byte c = data[this.position];
        this.position += 1;
        return c;
    }
    //改变position
    public void setPosition(int position) {
        // No range check happens here; a negative or too-far value shows up as a CodecException on
        // the next read.
        this.position = position;
    }

    //从当前位置复制指定数量的byte到目标数组的目标下标处
    public void readBytes(byte[] dst, int start, int length) {
        checkPosition(length);
        // Like the other reads, this moves position past the bytes it copied.
        System.arraycopy(data, position, dst, start, length);
        position += length;
    }

    //返回float值
    public float readFloat() {
        return Float.intBitsToFloat((int) readUnsigned(4));
    }
}
