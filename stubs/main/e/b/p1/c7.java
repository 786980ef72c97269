// Stand-in for e.b.p1.c7, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z6 calls access$1000.
package e.b.p1;

class c7 {
    static Object access$1000(int value) {
        return value;
    }
}
