/*
 * Two relocation modes: none, or overwrite.
 */
package arch.arm64;

public enum RelocationType {
    RELOC_NONE, RELOC_OVERWRITE
}
