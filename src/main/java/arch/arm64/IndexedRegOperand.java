/*
 * Pairs a base register with an Immediate, storing both unchanged, and passes 13 and 0 to the
 * Operand constructor.
 */
package arch.arm64;

public final class IndexedRegOperand extends Operand {
    private final GeneralRegister register;
    private final Immediate node;

    public IndexedRegOperand(GeneralRegister register, Immediate node) {
        super(13, 0);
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
