/*
 * Bit widths 32, 64 and 128 used as operand sizes, for example by GeneralRegister.
 */
package arch.arm64;

public class OperandSizes {

    public static final int BITS_32 = 32;
    public static final int BITS_64 = 64;
    public static final int BITS_128 = 128;

    private OperandSizes() {
    }
}
