/*
 * Stateless singleton whose a(set, o) casts the first argument to Set and adds the second to it.
 */
package e.b.p1;

import java.util.Set;

final class z2 implements e.b.o1.a_2 {
	private static final z2 INSTANCE = new z2();

	private z2() {
	}

	public static e.b.o1.a_2 a() {
		return INSTANCE;
	}

	@Override
	public void a(Object set, Object o) {
		((Set)set).add(o);
	}
}
