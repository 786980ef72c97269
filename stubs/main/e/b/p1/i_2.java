// Stand-in for e.b.p1.i_2, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z1 holds it.
package e.b.p1;

interface i_2 {
}
