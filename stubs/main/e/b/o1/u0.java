// Stand-in for e.b.o1.u0, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z6 implements it.
package e.b.o1;

public interface u0<R> {
    R a(int value);
}
