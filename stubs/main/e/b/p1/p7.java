// Stand-in for e.b.p1.p7, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z3 returns it.
package e.b.p1;

interface p7<T> {
}
