/*
 * Delays each upstream item by a fixed time measured with the scheduler's clock. onNext stores the
 * item with its arrival time in a queue, and every upstream signal runs drain. drain emits each
 * queued item whose arrival time is at least delay in the past and stops at the first younger one.
 * drain runs only from onNext, onError and onComplete, so an item leaves the queue on the first
 * signal that arrives at least delay after it. The AtomicInteger the observer extends counts
 * pending drain requests so that only one thread emits at a time.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.operators.observable.AbstractObservableWithUpstream;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TimedDebounceObservable<T> extends AbstractObservableWithUpstream<T, T> {
    final long timeout;
    final TimeUnit unit;
    final Scheduler scheduler;
    final int bufferSize;
    final boolean delayError;

    public TimedDebounceObservable(ObservableSource<T> source,
        long timeout,
        TimeUnit unit,
        Scheduler scheduler,
        int bufferSize,
        boolean delayError)
     {
        super(source);
        this.timeout = timeout;
        this.unit = unit;
        this.scheduler = scheduler;
        this.bufferSize = bufferSize;
        this.delayError = delayError;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new DebounceObserver<T>(
            observer, timeout, unit, scheduler, bufferSize, delayError));
    }

    static final class DebounceObserver<T> extends AtomicInteger 
           implements Observer<T>, Disposable {
        private static final long serialVersionUID = -5677354903406201275L;

        final Observer<? super T> downstream;
        final SpscLinkedArrayQueue<Object> queue;
        final long delay;
        final TimeUnit unit;
        final Scheduler scheduler;

        final boolean delayError;

        /**
         * Written before finished is set, so the volatile write of finished makes it visible to
         * the draining thread.
         */
        Throwable error;

        /**
         * done is set only by dispose and makes drain clear the queue and stop; finished marks
         * upstream termination.
         */
        volatile boolean done;
        volatile boolean finished;

        Disposable upstream;

        DebounceObserver(Observer<? super T> actual, long delay, TimeUnit unit,
                         Scheduler scheduler, int bufferSize,
                         boolean delayError) {
            this.downstream = actual;
            this.delay = delay;
            this.unit = unit;
            this.scheduler = scheduler;
            // bufferSize sets the queue's link capacity, not a limit; the linked queue grows with
            // new links as needed.
            this.queue = new SpscLinkedArrayQueue<Object>(bufferSize);
            this.delayError = delayError;
        }

        @Override
        public void onError(Throwable t) {
            this.error = t;
            this.finished = true;
            drain();
        }

        @Override
        public boolean isDisposed() {
            // Reports done, which only dispose sets; termination alone does not make this true.
            return done;
        }

        void drain() {
            // Only the caller that raises the counter from 0 drains; others just increment it, and
            // the owner's loop at the bottom sees the increase and runs again.
            if (getAndIncrement() != 0) {
                return;
            }

            final Observer<? super T> actual = downstream;
            final SpscLinkedArrayQueue<Object> queue = this.queue;
            final boolean delayError = this.delayError;
            final TimeUnit unit = this.unit;
            final Scheduler scheduler = this.scheduler;
            final long delay = this.delay;

            int missed = 1;
            for (;;) {

                for (;;) {

                    if (done) {
                        queue.clear();
                        return;
                    }

                    boolean isDone = finished;
                    // The queue holds pairs of time then value, so peek returns the head item's
                    // arrival time.
                    Long ts = (Long)queue.peek();
                    boolean empty = ts == null;
                    long t = scheduler.now(unit);

                    if (!empty) {
                        // The head counts as not yet due while it is younger than delay. Example:
                        // with delay 100 ms and an item stored at 1000, a drain at 1050 holds it
                        // (1000 > 950), and one at 1100 releases it (1000 > 1000 is false).
                        empty = ts > t - delay;
                    }

                    if (isDone) {
                        // With delayError, due items are still emitted first, and the terminal
                        // signal goes out once the head is absent or not yet due; younger items
                        // still queued then are not emitted.
                        if (delayError) {
                            if (empty) {
                                Throwable ex = error;
                                if (ex != null) {
                                    actual.onError(ex);
                                } else {
                                    actual.onComplete();
                                }
                                return;
                            }
                        } else {
                            // Without delayError, an error discards the queue and is sent at once;
                            // completion waits only while the head item is due.
                            Throwable ex = error;
                            if (ex != null) {
                                queue.clear();
                                actual.onError(ex);
                                return;
                            } else
                            if (empty) {
                                actual.onComplete();
                                return;
                            }
                        }
                    }

                    if (empty) {
                        break;
                    }

                    // Removes the timestamp, then the value paired with it.
                    queue.poll();
                    @SuppressWarnings("unchecked")
                    T v = (T)queue.poll();

                    actual.onNext(v);
                }

                // Subtracts the requests handled; a nonzero result means signals arrived during
                // this pass, so the loop runs again.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            // The body runs once. It clears the queue itself only when no drain is active;
            // otherwise the running drain sees done and clears it.
            if (!done) {
                done = true;

                upstream.dispose();

                if (getAndIncrement() == 0) {
                    queue.clear();
                }
            }
        }

        @Override
        public void onNext(T value) {
            // The two-argument offer stores the timestamp and the value together as one pair.
            queue.offer(scheduler.now(unit), value);
            drain();
        }

        @Override
        public void onComplete() {
            finished = true;
            drain();
        }
    }
}
