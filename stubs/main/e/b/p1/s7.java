// Stand-in for e.b.p1.s7, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z7 calls s7.i_2.c_2.a(long).
package e.b.p1;

class s7 {
    static class i_2 {
        static class c_2 {
            static void a(long value) {
            }
        }
    }
}
