/*
 * Accumulates encoded bytes in a little-endian heap buffer that starts at 128 bytes and doubles
 * when space runs low. The sequential put methods append at the write position. The indexed get
 * and put methods read or patch bytes already written without moving that position. The append
 * methods do not grow the buffer themselves, and an append past capacity throws
 * BufferOverflowException, so callers must call ensureCapacity first.
 */
package arch.arm64;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class CodeBuffer {

    private ByteBuffer buffer;

    public CodeBuffer() {
        this.buffer = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Copies bytes 0 up to the current write position into out. Flipping a duplicate rather than
     * the buffer itself leaves this buffer's position and limit untouched, so appending can
     * continue afterwards.
     */
    final void copyTo(ByteBuffer out) {
        ByteBuffer read = buffer.duplicate();
        ((Buffer) read).flip();
        out.put(read);
    }

    /**
     * Keeps at least 16 free bytes, twice what putLong needs. For example, at capacity 128 and
     * position 120 only 8 bytes remain, so the buffer grows to 256.
     */
    public final void ensureCapacity() {
        if (buffer.remaining() < 16) {
            grow();
        }
    }

    /**
     * Doubles capacity whether or not space is short. After the flip, put copies exactly the
     * written bytes, so the new buffer's position equals the old one and writing resumes where it
     * stopped.
     */
    public void grow() {
        ByteBuffer newBuf = ByteBuffer.allocate(buffer.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).flip();
        newBuf.put(buffer);
        buffer = newBuf;
    }

    public final int position() {
        return this.buffer.position();
    }

    public final short getShort(int index) {
        return buffer.getShort(index);
    }

    public final long getLong(int index) {
        return buffer.getLong(index);
    }

    public final byte getByte(int index) {
        return buffer.get(index);
    }

    public int capacity() {
        return this.buffer.capacity();
    }


    public final void putByte(byte value) {
        buffer.put(value);
    }

    public final void putShort(short value) {
        buffer.putShort(value);
    }

    public final int getInt(int index) {
        return buffer.getInt(index);
    }

    public final void putInt(int value) {
        buffer.putInt(value);
    }

    public final void putLong(long value) {
        buffer.putLong(value);
    }

    /**
     * Appends at most limit bytes of buf, starting at buf's position, through a duplicate so that
     * buf itself is not advanced. For example, with 20 bytes remaining and limit 8, only the first
     * 8 are copied.
     */
    public final void putBuffer(ByteBuffer buf, int limit) {
        ByteBuffer read = buf.duplicate();
        if(read.remaining() > limit){
            ((Buffer) read).limit(read.position() + limit);
        }
        buffer.put(read);
    }

    /**
     * Indexed writes overwrite bytes in place and leave the write position unchanged, so they can
     * patch values emitted earlier.
     */
    public final void putByteAt(int index, byte value) {
        this.buffer.put(index, value);
    }

    public final void putShortAt(int index, short value) {
        this.buffer.putShort(index, value);
    }

    public final void putIntAt(int index, int value) {
        this.buffer.putInt(index, value);
    }

    public final void putLongAt(int index, long value) {
        this.buffer.putLong(index, value);
    }


}
