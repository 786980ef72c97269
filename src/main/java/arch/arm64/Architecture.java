/*
 * Lists the target instruction sets and names the default member for each family.
 */
package arch.arm64;

public enum Architecture {
    Aarch32, Aarch64, X86_32, X86_64;

    public static final Architecture DEFAULT_X86 = X86_32;
    public static final Architecture DEFAULT_ARM64 = Aarch64;
}
