/*
 * Enumerates error conditions. getCode returns the ordinal, so reordering or inserting constants
 * changes the codes.
 */
package arch.arm64;

public enum ErrorCode {
    ERROR_NONE, ERROR_NO_HEAP_MEMORY, ERROR_NO_VIRTUAL_MEMORY, ERROR_UNKNOWN_INSTRUCTION, ERROR_ILLEGAL_INSTRUCTION, ERROR_ILLEGAL_ADDRESING, ERROR_ILLEGAL_SHORT_JUMP, _ERROR_COUNT;

    public final int getCode() {
        return ordinal();
    }
}
