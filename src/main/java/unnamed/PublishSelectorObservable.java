/*
 * Lets a selector function build an output stream from a shared view of the source. Each
 * subscription creates a fresh PublishSubject and passes it to the selector. The downstream is
 * subscribed to the selector's result, and only then is the source subscribed, feeding its items
 * into the subject. This order lets the selector's pipeline observe the subject before the source
 * starts emitting, since a PublishSubject drops items that arrive with no observers.
 * SelectorObserver also holds the source's Disposable, so ending or disposing the output cancels
 * the source.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.AbstractObservableWithUpstream;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.atomic.AtomicReference;

public final class PublishSelectorObservable<T, R> extends AbstractObservableWithUpstream<T, R> {
    final Function<? super Observable<T>, ? extends ObservableSource<R>> selector;

    public PublishSelectorObservable(ObservableSource<T> source, Function<? super Observable<T>, ? extends ObservableSource<R>> selector) {
        super(source);
        this.selector = selector;
    }

    @Override
    protected void subscribeActual(Observer<? super R> observer) {
        final PublishSubject<T> subject = PublishSubject.create();

        ObservableSource<R> target;

        try {
            // A throwing or null-returning selector is reported to the observer through an empty
            // disposable, and the source is never subscribed.
            target = ObjectHelper.requireNonNull(selector.apply(subject), "The selector returned a null ObservableSource");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            EmptyDisposable.error(ex, observer);
            return;
        }

        final SelectorObserver<T, R> o = new SelectorObserver<T, R>(observer);
        target.subscribe(o);

        // SelectorInner receives o as its AtomicReference, so setOnce stores the source's
        // Disposable inside the SelectorObserver itself.
        source.subscribe(new SelectorInner<T, R>(subject, o));
    }

    static final class SelectorObserver<T, R>
        extends AtomicReference<Disposable>
    implements Observer<R>, Disposable {

        private static final long serialVersionUID = 854110278590336484L;

        final Observer<? super R> downstream;

        Disposable upstream;

        SelectorObserver(Observer<? super R> actual) {
            this.downstream = actual;
        }

        @Override
        public void onError(Throwable e) {
            // Cancels the source subscription held in this reference before signalling, so the
            // source stops once the selector's stream ends.
            DisposableHelper.dispose(this);
            downstream.onError(e);
        }

        @Override
        public boolean isDisposed() {
            // upstream here is the subscription to the selector's stream; the source's Disposable
            // sits in the AtomicReference instead.
            return upstream.isDisposed();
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
            // Cancels both the selector's stream and the source subscription stored in this
            // reference.
            upstream.dispose();
            DisposableHelper.dispose(this);
        }

        @Override
        public void onNext(R t) {
            downstream.onNext(t);
        }

        @Override
        public void onComplete() {
            DisposableHelper.dispose(this);
            downstream.onComplete();
        }
    }

    static final class SelectorInner<T, R> implements Observer<T> {

        final PublishSubject<T> subject;

        final AtomicReference<Disposable> upstream;

        SelectorInner(PublishSubject<T> subject, AtomicReference<Disposable> upstream) {
            this.subject = subject;
            this.upstream = upstream;
        }

        @Override
        public void onError(Throwable e) {
            subject.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(upstream, d);
        }

        @Override
        public void onNext(T t) {
            subject.onNext(t);
        }

        @Override
        public void onComplete() {
            subject.onComplete();
        }
    }
}
