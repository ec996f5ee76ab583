/*
 * Emits consecutive Long values from start up to end, inclusive, on a scheduler: the first after
 * initialDelay, then one per period. It completes after emitting end. The inner observer is the
 * scheduled Runnable and also the Disposable given to the subscriber. It holds the scheduler's
 * task in its AtomicReference, so disposing from either side cancels the periodic task. For
 * example, start 5 and end 7 emit 5, 6, 7 and then complete.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class IntervalObservable extends Observable<Long> {

    final long initialDelay;
    final long period;
    final TimeUnit unit;
    final Scheduler scheduler;
    final long start;
    final long end;

    public IntervalObservable(long start, long end, long initialDelay, long period, TimeUnit unit, Scheduler scheduler) {
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
        this.scheduler = scheduler;
        this.start = start;
        this.end = end;
    }

    @Override
    public void subscribeActual(Observer<? super Long> observer) {

        IntervalObserver is = new IntervalObserver(observer, this.start, this.end);

        // Subscribed before scheduling, so downstream can dispose before the first tick. setOnce
        // then disposes the task as soon as it is attached.
        observer.onSubscribe(is);

        Scheduler sch = scheduler;

        Disposable d = sch.schedulePeriodicallyDirect(is, initialDelay, period, unit);

        is.setResource(d);
    }

    static final class IntervalObserver
    extends AtomicReference<Disposable> implements Disposable, Runnable {
        private static final long serialVersionUID = 1891866368734007884L;

        final Observer<? super Long> downstream;

        final long end;

        /**
         * Next value to emit. Only the scheduler's periodic run changes it, starting from start.
         */
        long count;

        IntervalObserver(Observer<? super Long> actual, long start, long end) {
            this.downstream = actual;
            this.count = start;
            this.end = end;
        }

        public void setResource(Disposable d) {
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public boolean isDisposed() {
            return get() == DisposableHelper.DISPOSED;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public void run() {
            // A tick already queued when dispose happens emits nothing.
            if (!isDisposed()) {
                long c = count;

                downstream.onNext(c);

                // end is emitted before the check, so it is included. The task is disposed before
                // onComplete, so no further tick can emit.
                if (c == end) {
                    DisposableHelper.dispose(this);
                    downstream.onComplete();
                    return;
                }

                count = c + 1;
            }
        }
    }
}
