/*
 * Emits only the element at a zero-based position of the upstream Observable, then completes. The
 * inner observer counts onNext calls; when the count equals index it forwards that item, disposes
 * upstream and completes. If upstream completes first, the default value is emitted. With no
 * default, it either errors or completes empty, depending on errorIfEmpty. The done flag makes the
 * first terminal path final, so later signals are ignored, and a late error goes to RxJavaPlugins.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.operators.observable.AbstractObservableWithUpstream;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.NoSuchElementException;

public final class ElementAtOrDefaultObservable<T> extends AbstractObservableWithUpstream<T, T> {
    final T defaultValue;
    final long index;
    final boolean errorIfEmpty;

    public ElementAtOrDefaultObservable(ObservableSource<T> source, long index, T defaultValue, boolean errorIfEmpty) {
        super(source);
        this.index = index;
        this.defaultValue = defaultValue;
        this.errorIfEmpty = errorIfEmpty;
    }

    @Override
    public void subscribeActual(Observer<? super T> t) {
        // Each subscriber gets its own observer, so count and done are never shared between
        // subscriptions.
        source.subscribe(new ElementAtOrDefaultObserver<>(t, this.index, this.defaultValue, this.errorIfEmpty));
    }

    static final class ElementAtOrDefaultObserver<T> implements Observer<T>, Disposable {
        final T defaultValue;
        final Observer<? super T> downstream;
        final long index;
        final boolean errorIfEmpty;
        boolean done;
        long count;
        Disposable upstream;

        ElementAtOrDefaultObserver(Observer<? super T> actual, long index, T defaultValue, boolean errorIfEmpty) {
            this.downstream = actual;
            this.index = index;
            this.defaultValue = defaultValue;
            this.errorIfEmpty = errorIfEmpty;
        }

        @Override
        public void onError(Throwable t) {
            if (!this.done) {
                this.done = true;
                this.downstream.onError(t);
            } else {
                RxJavaPlugins.onError(t);
            }
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe, keeping the first upstream.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
        }

        @Override
        public void onNext(T t) {
            if (!this.done) {

                long c = this.count;
                // count holds how many items came before this one. For example, with index 2 and
                // items a, b, c, the first two raise count to 1 and 2, and c is emitted. A
                // negative index never matches.
                if (c == this.index) {
                    this.done = true;
                    // Upstream is disposed before emitting, so no further items arrive once the
                    // target is found.
                    this.upstream.dispose();
                    this.downstream.onNext(t);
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
                // A null default combined with errorIfEmpty makes a short source an error. A null
                // default without errorIfEmpty makes it complete empty. A non-null default is
                // emitted whatever the flag.
                if (v == null && this.errorIfEmpty) {
                    this.downstream.onError(new NoSuchElementException());
                } else {

                    if (v != null) this.downstream.onNext(v);

                    this.downstream.onComplete();
                }
            }
        }
    }
}
