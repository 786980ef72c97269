// Stand-in for e.b.o1.a_2, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z2 implements it, z3 takes it.
package e.b.o1;

public interface a_2<T, U> {
    void a(T t, U u);
}
