/*
 * Register extend and shift kinds whose code is their declaration ordinal.
 */
package arch.arm64;

public enum ExtendType {
    UXTB, UXTH, UXTW, LSL, UXTX, SXTB, SXTH, SXTW, SXTX;

    public final int getCode() {
        return ordinal();
    }
}
