// Stand-in for e.b.o1.j1, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z7 implements it.
package e.b.o1;

public interface j1 {
    void a(long value);
}
