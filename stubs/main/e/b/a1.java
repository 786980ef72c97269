// Stand-in for e.b.a1, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z3 returns a1.a_2.
package e.b;

public class a1 {
    public interface a_2 {
    }
}
