/*
 * Operand holding an int value, passing 1 and its size to the Operand constructor. getLowBits and
 * getHighBits split the value's low byte into nibbles: 0x5A gives 0x0A and 0x50.
 */
package arch.arm64;

public abstract class ImmediateOperand extends Operand {
    public final int value;

    public ImmediateOperand(int code, int size) {
        super(1, size);
        this.value = code;
    }


    public final int getValue() {
        return this.value;
    }

    public final int getLowBits() {
        return getValue() & OpcodeConstants.MASK_LOW;
    }

    public final int getHighBits() {
        return getValue() & OpcodeConstants.MASK_HIGH;
    }
}
