/*
 * Immutable record of one relocation: a kind, from and to ints, and a long addend. The nested enum
 * names four kinds built from absolute and relative pairings, one of them a trampoline variant.
 */
package arch.arm64;

class RelocationEntry {
    final RelocationKind kind;
    final int from;
    final int to;
    final long addend;

    public RelocationEntry(RelocationKind kind, int from, int to, long addend) {
        this.kind = kind;
        this.from = from;
        this.to = to;
        this.addend = addend;
    }

    enum RelocationKind {
        ABSOLUTE_TO_ABSOLUTE, RELATIVE_TO_ABSOLUTE, ABSOLUTE_TO_RELATIVE, ABSOLUTE_TO_RELATIVE_TRAMPOLINE
    }
}
