/*
 * Stateless singleton whose a(long) passes the value to s7.i_2.c_2.a.
 */
package e.b.p1;

final class z7 implements e.b.o1.j1 {
	private static final z7 INSTANCE = new z7();

	private z7() {
	}

	public static e.b.o1.j1 a() {
		return INSTANCE;
	}

	@Override
	public void a(long l) {
		s7.i_2.c_2.a(l);
	}
}
