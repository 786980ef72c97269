// Stand-in for e.b.p1.a6, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z5 implements a6.a_2 and calls a6.a_2.a_3.n().
package e.b.p1;

class a6 {
    interface a_2<T> {
        interface a_3 {
            a6 n();
        }
    }
}
