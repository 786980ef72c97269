/*
 * Describes a memory operand in one immutable shape whichever constructor builds it. Each of the
 * six package-private constructors fills the fields its form uses and leaves the rest null or 0.
 */
package arch.arm64;

/**
 * A base (Label, register or address) with an index (constant or register, with multiplier and
 * shift) and the offset or displacement OperandFactory fixes at 0, 32 or 64.
 */
public final class MemoryOperand {
    final Label label;
    final GeneralRegister base;
    final long address;
    final GeneralRegister indexRegister;
    final long index;
    final int multiplier;
    final long shift;
    final int disp;

    /**
     * Every constructor ends here. With label and base both null the address is the base, so an
     * address of 0 is still a real base.
     */
    private MemoryOperand(Label label, GeneralRegister base, long address, GeneralRegister indexRegister, long index,
                          int multiplier, long shift, int disp) {
        this.label = label;
        this.base = base;
        this.address = address;
        this.indexRegister = indexRegister;
        this.index = index;
        this.multiplier = multiplier;
        this.shift = shift;
        this.disp = disp;
    }

    /**
     * Constant-index forms leave indexRegister null with multiplier and shift 0, and store the
     * offset argument as disp.
     */
    MemoryOperand(Label base, long index, int offset) {
        this(base, null, 0, null, index, 0, 0, offset);
    }

    MemoryOperand(long base, long index, int offset) {
        this(null, null, base, null, index, 0, 0, offset);
    }

    MemoryOperand(GeneralRegister base, long index, int offset) {
        this(null, base, 0, null, index, 0, 0, offset);
    }

    /**
     * Register-index forms leave index at 0, so a reader must test indexRegister for null to tell
     * the two index kinds apart.
     */
    MemoryOperand(Label base, GeneralRegister index, int multiplier, long shift, int disp) {
        this(base, null, 0, index, 0, multiplier, shift, disp);
    }

    MemoryOperand(GeneralRegister base, GeneralRegister index, int multiplier, long shift, int disp) {
        this(null, base, 0, index, 0, multiplier, shift, disp);
    }

    MemoryOperand(long base, GeneralRegister index, int multiplier, long shift, int disp) {
        this(null, null, base, index, 0, multiplier, shift, disp);
    }
}
