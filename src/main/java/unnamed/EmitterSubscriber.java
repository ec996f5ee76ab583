/*
 * Sits between an upstream publisher and a downstream Subscriber. It forwards onNext, onError and
 * onComplete, hands itself to the downstream as its Subscription, and passes requests upstream.
 * Its own AtomicReference value holds one extra resource set through setResource; that resource is
 * disposed on termination and on cancel, and cancel and dispose also cancel the upstream
 * subscription.
 */
package unnamed;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicReference;

public final class EmitterSubscriber<T> extends AtomicReference<Disposable>
        implements FlowableSubscriber<T>, Disposable, Subscription {

    private static final long serialVersionUID = -8612022020200669122L;
    /**
     * Stored at most once by onSubscribe. request reads it without a null check, which works
     * because this object reaches the downstream only after setOnce has stored the subscription.
     */
    final AtomicReference<Subscription> upstream = new AtomicReference<Subscription>();

    final Subscriber<? super T> downstream;

    public EmitterSubscriber(Subscriber<? super T> subscriber) {
        this.downstream = subscriber;
    }

    @Override
    public void onError(Throwable t) {
        DisposableHelper.dispose(this);
        downstream.onError(t);
    }

    @Override
    public boolean isDisposed() {
        // Only upstream cancellation counts here; onError and onComplete dispose the resource but
        // leave this returning false.
        return upstream.get() == SubscriptionHelper.CANCELLED;
    }

    public void setResource(Disposable d) {
        // DisposableHelper.set disposes any resource it replaces, and disposes the new one at once
        // if this holder is already disposed.
        DisposableHelper.set(this, d);
    }

    @Override
    public void cancel() {
        dispose();
    }

    @Override
    public void dispose() {
        SubscriptionHelper.cancel(upstream);
        DisposableHelper.dispose(this);
    }

    @Override
    public void onNext(T t) {
        downstream.onNext(t);
    }

    @Override
    public void request(long n) {
        // validate refuses n <= 0, reporting it through RxJava's error plugin instead of
        // forwarding it upstream.
        if (SubscriptionHelper.validate(n)) {
            upstream.get().request(n);
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        // If a subscription is already stored, setOnce cancels the new one, and the downstream is
        // not given this object a second time.
        if (SubscriptionHelper.setOnce(upstream, s)) {
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onComplete() {
        // The resource is released before the downstream sees the terminal event, and the same
        // order holds in onError.
        DisposableHelper.dispose(this);
        downstream.onComplete();
    }
}
