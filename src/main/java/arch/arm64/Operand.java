/*
 * Stores the kind and size a subclass passes; both are final and set only through this
 * constructor.
 */
package arch.arm64;

/**
 * Holds the operand kind and size its subclasses pass (ImmediateOperand 1, LongImmediateOperand 7,
 * LabelOperand 11, PreIndexedRegOperand 12, IndexedRegOperand 13).
 */
public abstract class Operand {
    final int kind;
    final int size;

    Operand(int kind, int size) {
        this.kind = kind;
        this.size = size;
    }
}
