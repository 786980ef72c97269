/*
 * Abstract BaseNode subtype that adds no members and cannot be instantiated directly.
 */
package arch.arm64;

public abstract class RegisterBase extends BaseNode {
}
