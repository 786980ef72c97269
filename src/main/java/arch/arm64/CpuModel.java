/*
 * Pairs a CPU vendor with a numeric level. GENERIC_MODEL is a shared instance with the GENERIC
 * vendor at level 0.
 */
package arch.arm64;

public class CpuModel {
    public static final CpuModel GENERIC_MODEL;
    final CpuVendor vendor;
    final int level;

    static {
        GENERIC_MODEL = new CpuModel(CpuVendor.GENERIC, 0);
    }

    public CpuModel(CpuVendor cpuVendor, int level) {
        this.vendor = cpuVendor;
        this.level = level;
    }


    public enum CpuVendor {
        INTEL, AMD, ARM, GENERIC
    }
}
