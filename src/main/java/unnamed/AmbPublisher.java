/*
 * Mirrors whichever of several ObservableSources signals first and drops the rest. subscribeActual
 * takes the sources from the array or, when that is null, from the iterable, then completes at
 * once for zero sources, subscribes a single source directly, and otherwise hands them to
 * AmbCoordinator. The coordinator and its AmbInnerObservers share one AtomicInteger: 0 means no
 * winner yet, 1..n is the 1-based index of the winning inner observer, and -1 means disposed. The
 * first inner observer to signal claims that integer through tryWin, which cancels every other
 * inner observer.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Relays the events of the first ObservableSource which signals of the ambArray set of sources.
 *
 * @param <T> the value type
 */
public final class AmbPublisher<T> extends Observable<T> {

    final ObservableSource<? extends T>[] sources;

    /**
     * Read only when sources is null.
     */
    final Iterable<? extends ObservableSource<? extends T>> sourceIterable;

    public AmbPublisher(ObservableSource<? extends T>[] sources, Iterable<? extends ObservableSource<? extends T>> sourceIterable) {
        this.sources = sources;
        this.sourceIterable = sourceIterable;
    }

    @Override
    public void subscribeActual(Observer<? super T> s) {
        ObservableSource<? extends T>[] sources = this.sources;
        int count;
        if (sources == null) {
            sources = new ObservableSource[8];

            try {
                count = 0;
                for (ObservableSource<? extends T> p : sourceIterable) {
                    // A null element aborts the whole subscription with a NullPointerException, so
                    // no source gets subscribed.
                    if (p == null) {
                        EmptyDisposable.error(new NullPointerException("One of the sources is null"), s);
                        return;
                    }
                    // Grows by a quarter when full and keeps order through arraycopy: 8 slots
                    // become 10, then 12, then 15.
                    if (count == sources.length) {
                        ObservableSource<? extends T>[] b = new ObservableSource[count + (count >> 2)];
                        System.arraycopy(sources, 0, b, 0, count);
                        sources = b;
                    }
                    sources[count++] = p;
                }
            } catch (Throwable e) {
                // Errors thrown by the iterable end up at the observer as onError, except fatal
                // ones, which throwIfFatal rethrows.
                Exceptions.throwIfFatal(e);
                EmptyDisposable.error(e, s);
                return;
            }
        } else {
            count = sources.length;
        }

        // Only the first count slots are valid; the array may have trailing null slots.
        if (count == 0) {
            EmptyDisposable.complete(s);
        } else if (count == 1) {
            // A single source needs no race, so the observer is handed to it unwrapped.
            sources[0].subscribe(s);
        } else {
            new AmbCoordinator<>(s, count).subscribe(sources);
        }
    }

    static final class AmbCoordinator<T> implements Disposable {
        /**
         * 0 means undecided, a positive value is the winning inner index, and -1 means disposed.
         */
        final AtomicInteger winner = new AtomicInteger();

        final Observer<? super T> downstream;
        final AmbInnerObserver<T>[] observers;

        AmbCoordinator(Observer<? super T> actual, int count) {
            this.downstream = actual;
            this.observers = new AmbInnerObserver[count];
        }

        public void subscribe(ObservableSource<? extends T>[] sources) {
            AmbInnerObserver<T>[] as = observers;
            int len = as.length;
            for (int i = 0; i < len; i++) {
                // Indices start at 1 so that 0 can mean no winner.
                as[i] = new AmbInnerObserver<>(this, i + 1, downstream);
            }
            winner.lazySet(0); // release the contents of 'as'
            // The coordinator is given downstream before any source is subscribed, so downstream
            // can dispose while the sources are still being subscribed.
            downstream.onSubscribe(this);
            for (int i = 0; i < len; i++) {
                // Once a source has won synchronously or downstream has disposed, the remaining
                // sources are never subscribed.
                if (winner.get() != 0) {
                    return;
                }

                sources[i].subscribe(as[i]);
            }
        }

        @Override
        public boolean isDisposed() {
            return winner.get() == -1;
        }

        /**
         * With three sources, tryWin(2) on 0 sets winner to 2 and cancels observers 1 and 3; a
         * later tryWin(2) returns true and tryWin(1) returns false.
         */
        public boolean tryWin(int index) {
            int w = winner.get();
            if (w == 0) {
                if (winner.compareAndSet(0, index)) {
                    AmbInnerObserver<T>[] observers = this.observers;
                    for (int i = 0, len = observers.length; i < len; i++) {
                        if (i + 1 != index) {
                            observers[i].cancel();
                        }
                    }
                    return true;
                }
                return false;
            }
            // After disposal winner is -1, which never equals an index, so every later signal
            // loses.
            return w == index;
        }

        @Override
        public void dispose() {
            // Disposal cancels every inner observer, including a winner that may already be
            // relaying.
            if (winner.get() != -1) {
                winner.lazySet(-1);
                for (AmbInnerObserver<T> a : observers) {
                    a.cancel();
                }
            }
        }
    }

    /**
     * The atomic value is this observer's upstream Disposable, set once in onSubscribe and cleared
     * by cancel.
     */
    static final class AmbInnerObserver<T> extends AtomicReference<Disposable> implements Observer<T> {
        private static final long serialVersionUID = -1185974347409665484L;
        final AmbCoordinator<T> parent;

        final int index;

        final Observer<? super T> downstream;

        /**
         * Set only after this observer has won, so later signals skip tryWin.
         */
        boolean done;

        AmbInnerObserver(AmbCoordinator<T> parent, int index, Observer<? super T> downstream) {
            this.parent = parent;
            this.index = index;
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                downstream.onError(e);
            } else if (parent.tryWin(index)) {
                done = true;
                downstream.onError(e);
            } else {
                // An error from a losing source has no downstream to go to, so it goes to the
                // global RxJavaPlugins handler.
                RxJavaPlugins.onError(e);
            }
        }

        public void cancel() {
            DisposableHelper.dispose(this);
        }

        @Override
        public void onSubscribe(Disposable s) {
            DisposableHelper.setOnce(this, s);
        }

        /**
         * A losing source's value is dropped and its upstream is disposed.
         */
        @Override
        public void onNext(T t) {
            if (done) {
                downstream.onNext(t);
            } else if (parent.tryWin(index)) {
                done = true;
                downstream.onNext(t);
            } else {
                get().dispose();
            }
        }

        /**
         * A losing source's completion is ignored.
         */
        @Override
        public void onComplete() {
            if (done) {
                downstream.onComplete();
            } else if (parent.tryWin(index)) {
                done = true;
                downstream.onComplete();
            }
        }
    }
}
