/*
 * Stateless singleton whose a(int) returns c7.access$1000 applied to that int.
 */
package e.b.p1;

final class z6 implements e.b.o1.u0 {
	private static final z6 INSTANCE = new z6();

	private z6() {
	}

	public static e.b.o1.u0 a() {
		return INSTANCE;
	}

	@Override
	public Object a(int integer) {
		return c7.access$1000(integer);
	}
}
