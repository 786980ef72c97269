/*
 * Operand that carries a Target and passes 11 and 0 to the Operand constructor.
 */
package arch.arm64;

public class LabelOperand extends Operand {
    Target targetBlock;

    LabelOperand(long l, Target targetBlock) {
        super(11, 0);
        this.targetBlock = targetBlock;
    }

    public Target getTarget() {
        return this.targetBlock;
    }
}
