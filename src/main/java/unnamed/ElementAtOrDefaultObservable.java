package unnamed;

import java.util.NoSuchElementException;

public final class ElementAtOrDefaultObservable<T> extends xq0<T, T> {
    final T defaultValue;
    final long index;
    final boolean errorIfEmpty;

    public ElementAtOrDefaultObservable(ad0<T> source, long index, T defaultValue, boolean errorIfEmpty) {
        super(source);
        this.index = index;
        this.defaultValue = defaultValue;
        this.errorIfEmpty = errorIfEmpty;
    }

    @Override
    public void k5(cd0<? super T> t) {
        a_5.c(new ElementAtOrDefaultObserver<>(t, this.index, this.defaultValue, this.errorIfEmpty));
    }

    static final class ElementAtOrDefaultObserver<T> implements cd0<T>, nd0 {
        final T defaultValue;
        final cd0<? super T> downstream;
        final long index;
        final boolean errorIfEmpty;
        boolean done;
        long count;
        nd0 upstream;

        ElementAtOrDefaultObserver(cd0<? super T> actual, long index, T defaultValue, boolean errorIfEmpty) {
            this.downstream = actual;
            this.index = index;
            this.defaultValue = defaultValue;
            this.errorIfEmpty = errorIfEmpty;
        }

        @Override
        public void a(Throwable t) {
            if (!this.done) {
                this.done = true;
                this.downstream.a(t);
            } else {
                n11.Y(t);
            }
        }

        @Override
        public boolean b() {
            return this.upstream.b();
        }

        @Override
        public void d(nd0 d) {
            if (xe0.k(this.upstream, d)) {
                this.upstream = d;
                this.downstream.d(this);
            }
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
        }

        @Override
        public void f(T t) {
            if (!this.done) {

                long c = this.count;
                if (c == this.index) {
                    this.done = true;
                    this.upstream.dispose();
                    this.downstream.f(t);
                    this.downstream.onComplete();
                } else {
                    this.count = c + 1;
                }
            }
        }

        @Override
        public void onComplete() {
            if (!this.done) {
                this.done = true;
                T v = this.defaultValue;
                if (v == null && this.errorIfEmpty) {
                    this.downstream.a(new NoSuchElementException());
                } else {

                    if (v != null) this.downstream.f(v);

                    this.downstream.onComplete();
                }
            }
        }
    }
}
