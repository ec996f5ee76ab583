/*
 * Makes the subscription to the upstream source happen on the given scheduler. The downstream
 * receives the parent observer at once, and the subscribe call then runs as a scheduled task. The
 * parent holds two disposables: the scheduled task, in itself as an AtomicReference, and the
 * upstream subscription. Disposing the parent cancels both. Signals from the upstream pass to the
 * downstream unchanged on whatever thread emits them.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.operators.observable.AbstractObservableWithUpstream;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeOnObservable<T> extends AbstractObservableWithUpstream<T, T> {
    final Scheduler scheduler;

    public SubscribeOnObservable(ObservableSource<T> source, Scheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final Observer<? super T> observer) {
        final SubscribeOnObservable.SubscribeOnObserver<T> parent = new SubscribeOnObservable.SubscribeOnObserver<T>(observer);

        // onSubscribe comes before scheduling, so the downstream can dispose even before the task
        // has run.
        observer.onSubscribe(parent);

        // Storing the task's disposable in the parent lets dispose cancel a subscription that has
        // not started yet.
        parent.setDisposable(scheduler.scheduleDirect(new SubscribeTask(parent)));
    }

    final class SubscribeTask implements Runnable {
        private final SubscribeOnObservable.SubscribeOnObserver<T> parent;

        SubscribeTask(SubscribeOnObservable.SubscribeOnObserver<T> parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            source.subscribe(parent);
        }
    }

    static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements
            Observer<T>, Disposable {
        private static final long serialVersionUID = 8094547886072529208L;

        final Observer<? super T> downstream;

        final AtomicReference<Disposable> upstream;

        SubscribeOnObserver(Observer<? super T> downstream) {
            this.downstream = downstream;
            this.upstream = new AtomicReference<Disposable>();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce keeps only the first upstream; if dispose already ran, the arriving upstream
            // is disposed at once.
            DisposableHelper.setOnce(this.upstream, d);
        }

        @Override
        public void onNext(T value) {
            downstream.onNext(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(upstream);
            // Disposes the upstream subscription and also the scheduled task held in this
            // reference.
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            // Checks only the task reference, which dispose always sets to the disposed state.
            return DisposableHelper.isDisposed(get());
        }

        void setDisposable(Disposable d) {
            DisposableHelper.setOnce(this, d);
        }
    }
}
