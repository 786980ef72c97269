/*
 * Walks the arguments as VERB NUMBER pairs, decodes each number with Long.decode and prints what
 * the matching arch.arm64 call builds. A RuntimeException thrown by a call is printed, and the
 * loop goes on with the next pair.
 */
package arch.arm64;

import java.nio.ByteBuffer;

/**
 * Calls arch.arm64 with VERB NUMBER pairs from the command line (numbers decimal or 0x hex):
 *   gp N, fp N, code N   GeneralRegister.gp / fp / forCode: register code and bit width
 *   imm N                OperandFactory.create(long)
 *   mem N                OperandFactory memory operands with index or base N
 *   sysreg N             SysReg.fromOrdinal
 *   buffer N             N bytes put into a CodeBuffer, then copied out
 */
public class Arm64Example {

    public static void main(String[] args) {
        // Testing i + 1 < args.length drops a trailing verb that has no number.
        for (int i = 0; i + 1 < args.length; i += 2) {
            // This decode sits outside the try, so a bad number ends the whole run. Long.decode
            // reads 0x as hex and a leading 0 as octal, so 010 is 8.
            long n = Long.decode(args[i + 1]);
            // An unknown verb matches no case, so its line gets no newline and the next output
            // runs on after it.
            System.out.print(args[i] + " " + args[i + 1] + ": ");
            try {
                switch (args[i]) {
                    // The (int) cast keeps the low 32 bits, so 0x100000000 becomes 0.
                    case "gp": show(GeneralRegister.gp((int) n)); break;
                    case "fp": show(GeneralRegister.fp((int) n)); break;
                    case "code": show(GeneralRegister.forCode((int) n)); break;
                    case "imm": System.out.println("immediate " + OperandFactory.create(n).value); break;
                    case "sysreg": System.out.println(SysReg.fromOrdinal((int) n)); break;
                    case "buffer": buffer((int) n); break;
                    case "mem":
                        System.out.println();
                        show("createLow(X29, n)", OperandFactory.createLow(OperandFactory.X29, n));
                        show("createHigh(X29, n)", OperandFactory.createHigh(OperandFactory.X29, n));
                        show("create(label, n)", OperandFactory.create(new Label(), n));
                        show("create(n, X1, 4, 2)", OperandFactory.create(n, OperandFactory.X1, 4, 2));
                        show("createLow(n, X1, 4, 2)", OperandFactory.createLow(n, OperandFactory.X1, 4, 2));
                        break;
                }
            } catch (RuntimeException e) {
                System.out.println(e);
            }
        }
    }

    static void show(GeneralRegister r) {
        System.out.println("code " + r.getValue() + ", " + r.size + " bits");
    }

    static void show(String call, MemoryOperand m) {
        // A label wins over a register and a register over an address, since MemoryOperand leaves
        // the unused base parts null.
        String base = m.label != null ? "label" : m.base != null ? "r" + m.base.getValue() : "0x" + Long.toHexString(m.address);
        String index = m.indexRegister != null ? "r" + m.indexRegister.getValue() + " x" + m.multiplier + " << " + m.shift : "" + m.index;
        System.out.println("  " + call + " -> base " + base + ", index " + index + ", disp " + m.disp);
    }

    static void buffer(int n) {
        CodeBuffer buffer = new CodeBuffer();
        for (int i = 0; i < n; i++) {
            buffer.ensureCapacity();
            buffer.putByte((byte) i);
        }
        // Sized to the bytes put, so copyTo fills it exactly and out.position() gives back the
        // count. For n 0 the read at index -1 throws and is printed. Example: n 300 puts 0 to 255
        // and then 0 to 43, so the last byte is 0x2b.
        ByteBuffer out = ByteBuffer.allocate(buffer.position());
        buffer.copyTo(out);
        System.out.println("capacity " + buffer.capacity() + ", copied " + out.position() + " bytes, last 0x"
                + Integer.toHexString(out.get(out.position() - 1) & 0xff) + ", getInt(0) 0x" + Integer.toHexString(buffer.getInt(0)));
    }
}
