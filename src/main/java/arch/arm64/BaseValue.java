/*
 * Adds no state of its own; the constructor only forwards kind and size to Operand.
 */
package arch.arm64;

/**
 * A value operand; LongPair passes kind 5 from the same numbering as Operand.
 */
public abstract class BaseValue extends Operand {

    BaseValue(int kind, int size) {
        super(kind, size);
    }
}
