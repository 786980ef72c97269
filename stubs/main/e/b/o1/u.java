// Stand-in for e.b.o1.u, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z3 takes it, z3.a_2 extends it.
package e.b.o1;

public interface u {
    void a(double value);
}
