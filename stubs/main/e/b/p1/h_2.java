// Stand-in for e.b.p1.h_2, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z3 extends it.
package e.b.p1;

interface h_2<T, S> {
}
