/*
 * Its static a simply returns the given builder's n() result.
 */
package e.b.p1;

public class z5 implements a6.a_2<Double>, f7.e_2 {
	
	public static a6 a(a6.a_2.a_3 builder){
        return builder.n();
    }
}
