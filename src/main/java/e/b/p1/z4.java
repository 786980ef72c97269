/*
 * Forwards each int passed to a on to the stored f7 sink's a.
 */
package e.b.p1;

final class z4 implements e.b.o1.r0 {
	private final f7 sink;

	private z4(f7 sink) {
		this.sink = sink;
	}

	public static e.b.o1.r0 a(f7 sink) {
		return new z4(sink);
	}

	@Override
	public void a(int i) {
		sink.a(i);
	}
}
