/*
 * Holds two final long values, read back through getFirst and getSecond.
 */
package arch.arm64;

public final class LongPair extends BaseValue {
    private final long second;
    private final long first;

    public LongPair(long first, long second) {
        // Every instance passes the same fixed arguments to BaseValue.
        super(5, 0);
        this.second = second;
        this.first = first;

    }

    public long getFirst() {
        return this.first;
    }

    public long getSecond() {
        return this.second;
    }
}
