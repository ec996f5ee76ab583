/*
 * Base MaybeObserver that holds its upstream Disposable and a list of extra resources. onSubscribe
 * accepts one upstream and then calls onStart. dispose releases the upstream and, on the call that
 * actually disposes it, every added resource. Subclasses must supply onSuccess, onError and
 * onComplete.
 */
package unnamed;

import io.reactivex.MaybeObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ResourceSubscriber2<T> implements MaybeObserver<T>, Disposable {

    private final AtomicReference<Disposable> subscription = new AtomicReference<>();

    private final ListCompositeDisposable disposables = new ListCompositeDisposable();

    @Override
    public final boolean isDisposed() {
        // Depends only on the upstream reference; added resources play no part.
        return DisposableHelper.isDisposed(subscription.get());
    }

    public final void addResource(@NonNull Disposable resource) {
        ObjectHelper.requireNonNull(resource, "resource is null");
        // If the list has already been disposed, add disposes the resource at once instead of
        // keeping it.
        disposables.add(resource);
    }

    @Override
    public final void onSubscribe(@NonNull Disposable s) {
        // setOnce refuses a second Disposable by disposing it, so onStart runs at most once.
        if (EndConsumerHelper.setOnce(subscription, s, ResourceSubscriber2.class)) {
            onStart();
        }
    }

    @Override
    public final void dispose() {
        // Only the call that switches subscription to disposed also disposes the list, so repeat
        // calls do nothing further. Calling it before onSubscribe marks this observer as disposed.
        if (DisposableHelper.dispose(subscription)) {
            disposables.dispose();
        }
    }

    /**
     * Runs once after a successful onSubscribe; empty by default.
     */
    protected void onStart() {
    }
}
