// Stand-in for e.b.p1.b3, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z1 calls access$6800.
package e.b.p1;

class b3 {
    static Object access$6800(i_2 owner, d_2 value) {
        return value;
    }

    static class d_2 {
    }
}
