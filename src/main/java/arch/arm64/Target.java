/*
 * An empty class with no members, state or behaviour.
 */
package arch.arm64;

public class Target {
}
