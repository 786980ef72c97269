// Stand-in for e.b.u0, a library internal that e.b.p1 names; no jar serves it.
// Smallest declaration that compiles: z3 returns u0.a_2.
package e.b;

public class u0 {
    public interface a_2 {
    }
}
