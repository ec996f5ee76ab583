/*
 * Requests every item from a Flowable and tests each one with a predicate. The first time the
 * predicate returns false, it cancels the upstream and runs the completion action. Errors,
 * including one thrown by the predicate, go to the error consumer. The done flag lets only the
 * first terminal event reach the callbacks.
 */
package unnamed;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Extends AtomicReference so the upstream Subscription lives in the subscriber itself;
 * SubscriptionHelper reads and swaps this reference to cancel it.
 */
public final class TakeWhileSubscriber<T> extends AtomicReference<Subscription>
implements FlowableSubscriber<T>, Disposable {

    private static final long SERIAL_VERSION_ID = -4403180040475402120L;
    
    /**
     * Tested once per item; the first false ends the stream.
     */
    final Predicate<? super T> predicate;
    
    final Consumer<? super Throwable> onError;
    
    final Action onComplete;
    
    /**
     * Set by the first terminal event. After that, onNext and onComplete are ignored and a late
     * error goes to RxJavaPlugins.onError.
     */
    boolean done;
    
    public TakeWhileSubscriber(Predicate<? super T> predicate,
            Consumer<? super Throwable> onError, Action onComplete) {
        this.predicate = predicate;
        this.onError = onError;
        this.onComplete = onComplete;
    }

    /**
     * A later error goes to RxJavaPlugins.onError instead of the consumer. If the consumer throws,
     * both errors are reported together as a CompositeException.
     */
    @Override
    public void onError(Throwable e) {
        if (done) {
            RxJavaPlugins.onError(e);
            return;
        }
        done = true;
        
        try {
            onError.accept(e);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(new CompositeException(e, ex));
        }
    }

    @Override
    public boolean isDisposed() {
        return SubscriptionHelper.isCancelled(get());
    }

    @Override
    public void dispose() {
        SubscriptionHelper.cancel(this);
    }

    @Override
    public void onNext(T v) {
        if (done) {
            return;
        }
        
        boolean b;
        
        try {
            b = predicate.test(v);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // Cancels the upstream before reporting the error, so no more items are requested for
            // a stream that is already failing.
            dispose();
            onError(ex);
            return;
        }
        
        // Example: with predicate v < 3 and items 1, 2, 3, 4, items 1 and 2 pass, item 3 cancels
        // and completes, and item 4 is ignored if it still arrives, because done is set.
        if (!b) {
            dispose();
            onComplete();
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        // Only the first subscription is kept, and it is asked for Long.MAX_VALUE items, which
        // means no backpressure limit.
        if (SubscriptionHelper.setOnce(this, s)) {
            s.request(Long.MAX_VALUE);
        }
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        
        try {
            onComplete.run();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
        }
    }
}
