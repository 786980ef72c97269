// Stand-in for e.b.p1.f7, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z4 calls a(int), z5 implements f7.e_2.
package e.b.p1;

class f7 {
    void a(int value) {
    }

    interface e_2 {
    }
}
