/*
 * Builds two fixed tables of 32 register operands each when the class loads, so lookups return
 * shared instances instead of allocating. First-table entries carry code i and width 64, and
 * second-table entries carry code i | 32 and width 32. gp, fp and forCode all pick from these
 * tables.
 */
package arch.arm64;

public class GeneralRegister extends ImmediateOperand {
    private static final GeneralRegister[] GP_REGS = new GeneralRegister[32];
    private static final GeneralRegister[] FP_REGS = new GeneralRegister[32];

    static {
        for (int i = 0; i < 32; i++) {
            GP_REGS[i] = new GeneralRegister(i, OperandSizes.BITS_64);
            FP_REGS[i] = new GeneralRegister(i | 32, OperandSizes.BITS_32);
        }
    }

    GeneralRegister(int code, int bitwidth) {
        super(code, bitwidth);
    }

    /**
     * Rejects indexes outside 0..31 with IllegalArgumentException before indexing, instead of an
     * array bounds error.
     */
    private static final GeneralRegister lookup(GeneralRegister[] regs, int i) {
        if (i < 0 || i >= 32) {
            throw new IllegalArgumentException("invalid register index " + i);
        }
        return regs[i];
    }

    public static final GeneralRegister gp(int i) {
        return lookup(GP_REGS, i);
    }

    /**
     * Bit 5 picks the table and bits 0-4 pick the index. For example, 0x25 masks to 32 and yields
     * the second table's entry 5, while 0x45 masks to 0x40 and is rejected, as is any negative
     * code.
     */
    public static final GeneralRegister forCode(int code) {
        GeneralRegister ret = null;
        // codes 0x00-0x1f select 64-bit registers, 0x20-0x3f the 32-bit ones
        switch (code & 0xe0) {
            case 0:
                ret = GP_REGS[code & 0x1f];
                break;
            case 32:
                ret = FP_REGS[code & 0x1f];
                break;
            default:
                throw new IllegalArgumentException("invalid register 0x" + Integer.toHexString(code));
        }
        return ret;
    }

    public static final GeneralRegister fp(int i) {
        return lookup(FP_REGS, i);
    }
}
