/*
 * Tests register lookup, memory operand displacements, SysReg lookup and the growing little-endian
 * CodeBuffer. General registers take codes 0 to 63: gp(n) is code n with size 64, and fp(n) is
 * code 32 + n with size 32.
 */
package arch.arm64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;

import org.junit.Test;

public class Arm64Test {

    @Test
    public void registersByIndexAndCode() {
        assertEquals(5, GeneralRegister.gp(5).getValue());
        assertEquals(64, GeneralRegister.gp(5).size);
        // fp(5) is 32 + 5 = 37, the same register that forCode(0x25) returns.
        assertEquals(37, GeneralRegister.fp(5).getValue());
        assertEquals(32, GeneralRegister.fp(5).size);
        // assertSame shows that lookups return shared instances, so registers compare by identity.
        assertSame(GeneralRegister.gp(31), GeneralRegister.forCode(0x1f));
        assertSame(GeneralRegister.fp(5), GeneralRegister.forCode(0x25));
        assertSame(GeneralRegister.gp(31), OperandFactory.SP);
        // X47 is code 47, which is fp(15) because 47 - 32 = 15.
        assertSame(GeneralRegister.fp(15), OperandFactory.X47);
    }

    @Test
    public void badRegisterIndexOrCodeIsRejected() {
        // Indexes run from 0 to 31 for both kinds, and codes from 0x40 (64) up are rejected.
        for (Runnable bad : new Runnable[] {() -> GeneralRegister.gp(-1), () -> GeneralRegister.gp(32),
                () -> GeneralRegister.fp(32), () -> GeneralRegister.forCode(0x40), () -> GeneralRegister.forCode(0xff)}) {
            try {
                bad.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void createLowCreateHighAndCreateFixDisplacementAt0And32And64() {
        Label l = new Label();
        GeneralRegister r = OperandFactory.X1;
        // Each row is one operand form: createLow gives displacement 0, createHigh gives 32 and
        // create gives 64. The absolute-address row has no createHigh, hence the null.
        MemoryOperand[][] forms = {
                {OperandFactory.createLow(l), OperandFactory.createHigh(l), OperandFactory.create(l)},
                {OperandFactory.createLow(l, 1), OperandFactory.createHigh(l, 1), OperandFactory.create(l, 1)},
                {OperandFactory.createLow(l, r, 1, 0), OperandFactory.createHigh(l, r, 1, 0), OperandFactory.create(l, r, 1, 0)},
                {OperandFactory.createLow(r, 1), OperandFactory.createHigh(r, 1), OperandFactory.create(r, 1)},
                {OperandFactory.createLow(r, r, 1, 0), OperandFactory.createHigh(r, r, 1, 0), OperandFactory.create(r, r, 1, 0)},
                {OperandFactory.createLow(1L, r, 1, 0), null, OperandFactory.create(1L, r, 1, 0)}};
        for (MemoryOperand[] form : forms) {
            assertEquals(0, form[0].disp);
            if (form[1] != null) {
                assertEquals(32, form[1].disp);
            }
            assertEquals(64, form[2].disp);
        }
    }

    @Test
    public void sysRegFromOrdinal() {
        assertSame(SysReg.SPSR_EL1, SysReg.fromOrdinal(0));
        // Ordinals index the enum directly: 305 is the last one, SYSREG_MAX, and 306 throws the
        // array's own exception.
        assertSame(SysReg.SYSREG_MAX, SysReg.fromOrdinal(305));
        try {
            SysReg.fromOrdinal(306);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void codeBufferGrowsAndCopiesWhatWasPut() {
        CodeBuffer buffer = new CodeBuffer();
        byte[] put = new byte[200];
        for (int i = 0; i < put.length; i++) {
            put[i] = (byte) i;
            // ensureCapacity runs before every put, so 200 single bytes end with a capacity of
            // 256.
            buffer.ensureCapacity();
            buffer.putByte(put[i]);
        }
        assertEquals(256, buffer.capacity());
        ByteBuffer out = ByteBuffer.allocate(300);
        // copyTo writes the bytes up to the position, which advances out by 200 and leaves the
        // buffer's own position at 200.
        buffer.copyTo(out);
        assertEquals(200, out.position());
        assertArrayEquals(put, java.util.Arrays.copyOf(out.array(), 200));
        assertEquals(200, buffer.position());
    }

    @Test
    public void codeBufferIsLittleEndianAndAbsolutePutsKeepThePosition() {
        CodeBuffer buffer = new CodeBuffer();
        // Little-endian, so 0x01020304 stores 0x04 first, and the position moves to 4.
        buffer.putInt(0x01020304);
        // The absolute puts at 8 and 4 write without moving the position.
        buffer.putLongAt(8, 0x1122334455667788L);
        buffer.putShortAt(4, (short) 0x0506);
        assertEquals(4, buffer.position());
        assertEquals(0x04, buffer.getByte(0));
        assertEquals(0x0506, buffer.getShort(4));
        assertEquals(0x1122334455667788L, buffer.getLong(8));
        ByteBuffer source = ByteBuffer.wrap(new byte[] {9, 8, 7});
        // Two bytes, 9 then 8, land at position 4 over the 0x0506 and read back as 0x0809, while
        // the source's own position stays 0.
        buffer.putBuffer(source, 2);
        assertEquals(6, buffer.position());
        assertEquals(0, source.position());
        assertEquals(0x0809, buffer.getShort(4));
    }
}
