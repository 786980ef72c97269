// Stand-in for e.b.o1.g0, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z3 takes it.
package e.b.o1;

public interface g0 {
}
