/*
 * Wraps a Subject so that its onSubscribe, onNext, onError and onComplete calls reach it one at a
 * time, even when made from several threads. The caller that sets emitting delivers directly and
 * then drains a queue, into which concurrent callers put their signals as NotificationLite values.
 * done turns away further signals once a terminal one arrives. Status queries and subscriptions go
 * straight to the wrapped subject.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.Subject;

/**
 * Serializes the calls to the wrapped subject, queueing them while another call is being emitted.
 */
final class SerializedProcessor<T> extends Subject<T> implements AppendOnlyLinkedArrayList.NonThrowingPredicate<Object> {

    final Subject<T> downstream;

    /**
     * Guarded by this; true while one thread owns delivery, including while it drains the queue.
     */
    boolean emitting;
    /**
     * Queued signals, created lazily in chunks of 4; null means nothing waits, which drainLoop
     * uses as its stop condition.
     */
    AppendOnlyLinkedArrayList<Object> queue;
    /**
     * Volatile so that the unlocked fast-path checks see a terminal signal; each check is repeated
     * under the lock.
     */
    volatile boolean done;

    SerializedProcessor(Subject<T> downstream) {
        this.downstream = downstream;
    }

    @Override
    public Throwable getThrowable() {
        // Reflects only signals the wrapped subject has received, not a terminal one still waiting
        // in the queue.
        return downstream.getThrowable();
    }

    @Override
    public boolean hasComplete() {
        return downstream.hasComplete();
    }

    @Override
    public boolean hasThrowable() {
        return downstream.hasThrowable();
    }

    @Override
    public boolean hasObservers() {
        return downstream.hasObservers();
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        downstream.subscribe(observer);
    }

    // Replays the queued notifications until the queue stays empty.
    void drainLoop() {
        for (;;) {
            AppendOnlyLinkedArrayList<Object> q;
            synchronized (this) {
                // The queue is taken and cleared under the lock, so new signals start a fresh
                // queue while this batch is replayed outside it. emitting is released only when
                // nothing was queued.
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }
            // Replay of this batch stops early when test meets a terminal notification.
            q.forEachWhile(this);
        }
    }

    @Override
    public void onSubscribe(final Disposable s) {
        boolean cancel;
        if (done) {
            cancel = true;
        } else {
            synchronized (this) {
                if (done) {
                    cancel = true;
                } else {
                    if (emitting) {
                        AppendOnlyLinkedArrayList<Object> q = queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList<>(4);
                            queue = q;
                        }
                        q.add(NotificationLite.disposable(s));
                        return;
                    }

                    emitting = true;
                    cancel = false;
                }
            }
        }

        if (cancel) {
            // A subscription arriving after a terminal signal is disposed instead of being passed
            // on.
            s.dispose();
            return;
        }

        downstream.onSubscribe(s);

        drainLoop();
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        downstream.onNext(t);

        drainLoop();
    }

    @Override
    public void onError(Throwable t) {
        // A second terminal error cannot go downstream, so it is reported to RxJavaPlugins instead
        // of being dropped.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                done = true;
                if (emitting) {
                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        queue = q;
                    }
                    // setFirst puts the error in the queue's first slot rather than appending it.
                    // The next drain replays the error first and stops there, skipping the other
                    // queued signals.
                    q.setFirst(NotificationLite.error(t));
                    return;
                }
                reportError = false;
                emitting = true;
            }
        }
        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }
        // No drain follows a direct terminal call and emitting is left true; done already turns
        // away later signals.
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }
            emitting = true;
        }

        downstream.onComplete();
    }

    @Override
    public boolean test(Object o) {
        // Returns true for a terminal notification, which ends the replay in drainLoop.
        return NotificationLite.acceptFull(o, downstream);
    }
}
