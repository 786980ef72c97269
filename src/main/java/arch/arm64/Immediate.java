/*
 * Wraps one long value, built only through of because the constructor is private.
 */
package arch.arm64;

public final class Immediate {
    final long value;

    private Immediate(long value) {
        this.value = value;
    }

    public static Immediate of(long value) {
        return new Immediate(value);
    }
}
