// Stand-in for e.b.o1.r0, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z4 implements it.
package e.b.o1;

public interface r0 {
    void a(int value);
}
