/*
 * Holds a register and an Immediate unchanged. It matches IndexedRegOperand except that it passes
 * 12 instead of 13 to the Operand constructor.
 */
package arch.arm64;

public final class PreIndexedRegOperand extends Operand {
    private final GeneralRegister register;
    private final Immediate node;

    public PreIndexedRegOperand(GeneralRegister register, Immediate node) {
        super(12, 0);
        this.register = register;
        this.node = node;
    }

    public final Immediate getNode() {
        return this.node;
    }

    public final GeneralRegister getRegister() {
        return this.register;
    }
}
