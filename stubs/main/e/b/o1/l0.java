// Stand-in for e.b.o1.l0, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z1 implements it.
package e.b.o1;

public interface l0<T, R> {
    R apply(T t);
}
