/*
 * Static factory for operands. It exposes fixed register constants and overloads that build
 * MemoryOperand values from a base (a Label, an absolute long or a register), an index (a long, or
 * a register with multiplier and shift) and a trailing int. The unsuffixed overloads pass 64 as
 * that trailing int, the High ones 32 and the Low ones 0. Every MemoryOperand is built by a
 * package-private create that calls the constructor directly. Immediates go through Immediate.of.
 */
package arch.arm64;

public final class OperandFactory {
    public static final Architecture DEFAULT_ARCH = Architecture.DEFAULT_ARM64;

    /**
     * Every constant except ALWAYS_ON resolves through GeneralRegister.forCode, so each is the
     * same shared instance that forCode returns. Codes 32-47 come from the second table, with code
     * i|32 and width 32. ALWAYS_ON is built directly with code 0xff and width 0, a code that
     * forCode would reject.
     */
    public static final GeneralRegister
            ALWAYS_ON = new GeneralRegister(0xff, 0),
            X0 = GeneralRegister.forCode(0),
            X1 = GeneralRegister.forCode(1),
            X2 = GeneralRegister.forCode(2),
            X3 = GeneralRegister.forCode(3),
            X4 = GeneralRegister.forCode(4),
            X5 = GeneralRegister.forCode(5),
            X6 = GeneralRegister.forCode(6),
            X7 = GeneralRegister.forCode(7),
            X29 = GeneralRegister.forCode(29),
            X30 = GeneralRegister.forCode(30),
            SP = GeneralRegister.forCode(31),
            X32 = GeneralRegister.forCode(32),
            X33 = GeneralRegister.forCode(33),
            X34 = GeneralRegister.forCode(34),
            X35 = GeneralRegister.forCode(35),
            X36 = GeneralRegister.forCode(36),
            X37 = GeneralRegister.forCode(37),
            X38 = GeneralRegister.forCode(38),
            X39 = GeneralRegister.forCode(39),
            X40 = GeneralRegister.forCode(40),
            X41 = GeneralRegister.forCode(41),
            X42 = GeneralRegister.forCode(42),
            X43 = GeneralRegister.forCode(43),
            X44 = GeneralRegister.forCode(44),
            X45 = GeneralRegister.forCode(45),
            X46 = GeneralRegister.forCode(46),
            X47 = GeneralRegister.forCode(47);

    private OperandFactory() {
    }

    /**
     * Three-argument form behind all Label-and-long wrappers, including the index-less ones. Base,
     * index and offset reach MemoryOperand unchanged.
     */
    static final MemoryOperand create(Label base, long index, int offset) {
        return new MemoryOperand(
                base,
                index, offset);
    }

    /**
     * Wraps value through Immediate.of. createLow(long) does exactly the same.
     */
    public static final Immediate create(long value) {
        return Immediate.of(value);
    }

    static final MemoryOperand create(long base, long index, int offset) {
        return new MemoryOperand(
                base,
                index, offset);
    }

    static final MemoryOperand create(GeneralRegister base, long index, int offset) {
        return new MemoryOperand(
                base,
                index, offset);
    }


    /**
     * Label base with a constant index and trailing 32. For example, createHigh(lbl, 8) becomes
     * MemoryOperand(lbl, 8, 32).
     */
    public static final MemoryOperand createHigh(Label base, long index) {
        return create(base, index, 32);
    }

    /**
     * Five-argument form behind the Label-and-register overloads. Those overloads differ only in
     * the disp they pass.
     */
    static final MemoryOperand create(Label base, GeneralRegister index, int multiplier, long shift, int disp) {
        return new MemoryOperand(
                base,
                index, multiplier, shift, disp);
    }

    public static final Immediate createLow(long value) {
        return Immediate.of(value);
    }

    /**
     * Uses index 0 and trailing 0. create(Label) and createHigh(Label) build the same shape with
     * 64 and 32.
     */
    public static final MemoryOperand createLow(Label base) {
        return create(
                base,
                0L,
                0);
    }

    public static final MemoryOperand createHigh(Label base) {
        return create(
                base,
                0L,
                32);
    }

    public static final MemoryOperand create(Label base) {
        return create(
                base,
                0L,
                64);
    }

    /**
     * Register base with a register index. The unsuffixed, Low and High wrappers reach it with
     * disp 64, 0 and 32.
     */
    static final MemoryOperand create(GeneralRegister base, GeneralRegister index, int multiplier, long shift, int disp) {
        return new MemoryOperand(
                base,
                index, multiplier, shift, disp);
    }

    public static final MemoryOperand createLow(Label base, long index) {
        return OperandFactory.create(base, index, 0);
    }

    public static final MemoryOperand create(Label base, GeneralRegister index, int multiplier, long shift) {
        return OperandFactory.create(base, index, multiplier, shift, 64);
    }

    public static final MemoryOperand createLow(Label base, GeneralRegister index, int multiplier, long shift) {
        return OperandFactory.create(base, index, multiplier, shift, 0);
    }

    public static final MemoryOperand create(Label base, long index) {
        return create(
                base,
                index,
                64);
    }

    public static final MemoryOperand createHigh(Label base, GeneralRegister index, int multiplier, long shift) {
        return OperandFactory.create(base, index, multiplier, shift,
                32);
    }

    /**
     * Absolute long base with a register index. It forwards disp 64 through the five-argument
     * long-base create.
     */
    public static final MemoryOperand create(long base, GeneralRegister index, int multiplier, long shift) {
        return create(base, index, multiplier, shift, 64);
    }

    public static final MemoryOperand createLow(long base, GeneralRegister index, int multiplier, long shift) {
        return create(base, index, multiplier, shift, 0);
    }

    static final MemoryOperand create(long base, GeneralRegister index, int multiplier, long shift, int disp) {
        return new MemoryOperand(
                base,
                index, multiplier, shift, disp);
    }

    /**
     * Register base with a constant index. The unsuffixed, Low and High forms pass offset 64, 0
     * and 32 to the three-argument register create.
     */
    public static final MemoryOperand create(GeneralRegister base, long index) {
        return OperandFactory.create(
                base, index,
                64);
    }

    public static final MemoryOperand createLow(GeneralRegister base, long index) {
        return OperandFactory.create(
                base, index,
                0);
    }

    public static final MemoryOperand createHigh(GeneralRegister base, long index) {
        return OperandFactory.create(
                base, index,
                32);
    }

    public static final MemoryOperand create(GeneralRegister base, GeneralRegister index, int multiplier, long shift) {
        return create(
                base,
                index, multiplier, shift,
                64);
    }

    public static final MemoryOperand createLow(GeneralRegister base, GeneralRegister index, int multiplier, long shift) {
        return create(
                base,
                index, multiplier, shift,
                0);
    }

    public static final MemoryOperand createHigh(GeneralRegister base, GeneralRegister index, int multiplier,
                                     long shift) {
        return OperandFactory.create(
                base,
                index, multiplier, shift,
                32);
    }
}
