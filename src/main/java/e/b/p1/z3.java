/*
 * Declares operations over double values. Methods named skip, max, min, toArray, iterator and
 * spliterator sit beside single-letter overloads that take e.b.o1 function types and return
 * another z3 or a b5, s5 or p7. The nested a_2 accepts doubles through a and b and yields a z3
 * from n. Its b returns a_2, so calls can be chained.
 */
package e.b.p1;

public interface z3 extends h_2<Double, z3> {
	double a(double identity, e.b.o1.t op);

	long a();

	e.b.o0 a(e.b.o1.t op);

	b5 a(e.b.o1.e0 mapper);

	<U> p7<U> a(e.b.o1.x<? extends U> mapper);

	s5 a(e.b.o1.f0 mapper);

	z3 a(long maxSize);

	z3 a(e.b.o1.g0 mapper);

	<R> R a(e.b.o1.k2<R> supplier, e.b.o1.a2<R> accumulator, e.b.o1.a_2<R, R> combiner);

	void a(e.b.o1.u action);

	boolean a(e.b.o1.y predicate);

	e.b.o0 b();

	z3 b(e.b.o1.x<? extends z3> mapper);

	void b(e.b.o1.u action);

	boolean b(e.b.o1.y predicate);

	e.b.o0 c();

	z3 c(e.b.o1.u action);

	z3 c(e.b.o1.y predicate);

	z3 d();

	z3 d(e.b.o1.y predicate);

	z3 e();

	boolean e(e.b.o1.y predicate);

	z3 f();

	z3 f(e.b.o1.y predicate);

	z3 g();

	e.b.q j();

	e.b.o0 k();

	e.b.o0 max();

	e.b.o0 min();

	double n();

	z3 skip(long n);

	e.b.a1.a_2 spliterator();

	double[] toArray();

	e.b.u0.a_2 iterator();

	p7<Double> l();

	interface a_2 extends e.b.o1.u {
		@Override
		void a(double value);

		a_2 b(double value);

		z3 n();
	}
}
