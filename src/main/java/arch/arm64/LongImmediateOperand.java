/*
 * Stores an int and returns it sign-extended to long, so -1 reads back as -1L.
 */
package arch.arm64;

public final class LongImmediateOperand extends Operand {
    private final int value;

    public LongImmediateOperand(int immHigh) {
        super(7, 0);
        this.value = immHigh;
    }

    public long getValue() {
        return this.value;
    }
}
