package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class IntervalObservable extends wc0<Long> {

    final long initialDelay;
    final long period;
    final TimeUnit unit;
    final dd0 scheduler;
    final long start;
    final long end;

    public IntervalObservable(long start, long end, long initialDelay, long period, TimeUnit unit, dd0 scheduler) {
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
        this.scheduler = scheduler;
        this.start = start;
        this.end = end;
    }

    @Override
    public void k5(cd0<? super Long> observer) {

        IntervalObserver is = new IntervalObserver(observer, this.start, this.end);

        observer.d(is);

        dd0 sch = scheduler;

        nd0 d = sch.g(is, initialDelay, period, unit);

        is.setResource(d);
    }

    static final class IntervalObserver
    extends AtomicReference<nd0> implements nd0, Runnable {
        private static final long serialVersionUID = 1891866368734007884L;

        final cd0<? super Long> downstream;

        final long end;

        long count;

        IntervalObserver(cd0<? super Long> actual, long start, long end) {
            this.downstream = actual;
            this.count = start;
            this.end = end;
        }

        public void setResource(nd0 d) {
            xe0.h(this, d);
        }

        @Override
        public boolean b() {
            return get() == xe0.DISPOSED;
        }

        @Override
        public void dispose() {
            xe0.a(this);
        }

        @Override
        public void run() {
            if (!b()) {
                long c = count;

                downstream.f(c);

                if (c == end) {
                    xe0.a(this);
                    downstream.onComplete();
                    return;
                }

                count = c + 1;
            }
        }
    }
}
