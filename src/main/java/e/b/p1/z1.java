/*
 * l0 adapter whose apply casts its argument to b3.d_2 and passes it, with the stored owner, to
 * b3.access$6800. An argument of any other type throws ClassCastException.
 */
package e.b.p1;

final class z1 implements e.b.o1.l0 {
	private final i_2 owner;

	private z1(i_2 owner) {
		this.owner = owner;
	}

	public static e.b.o1.l0 a(i_2 owner) {
		return new z1(owner);
	}

	@Override
	public Object apply(Object o) {
		return b3.access$6800(owner, (b3.d_2) o);
	}
}
