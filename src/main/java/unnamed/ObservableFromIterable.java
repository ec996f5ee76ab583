/*
 * Emits an Iterable's items to one observer per subscription, with a fresh iterator each time. The
 * first hasNext is checked before onSubscribe, so an empty iterable completes without creating an
 * emitter. When the observer requests synchronous fusion, it pulls items through poll; otherwise
 * drain pushes them. Errors from iterator(), hasNext or next go to the observer as onError.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.Nullable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.BasicQueueDisposable;

import java.util.Iterator;

/**
 * Emits the items contained in an Iterable.
 */
public final class ObservableFromIterable<T> extends Observable<T> {

  final Iterable<? extends T> source;

  public ObservableFromIterable(Iterable<? extends T> source) {
    this.source = source;
  }

  @Override
  public void subscribeActual(Observer<? super T> observer) {
    Iterator<? extends T> iterator;

    try {
      iterator = source.iterator();
    } catch (Throwable e) {
      Exceptions.throwIfFatal(e);
      EmptyDisposable.error(e, observer);
      return;
    }

    boolean hasNext;
    try {
      // Because emptiness is checked here, the emitter's first next() needs no hasNext call.
      hasNext = iterator.hasNext();
    } catch (Throwable e) {
      Exceptions.throwIfFatal(e);
      EmptyDisposable.error(e, observer);
      return;
    }

    if (!hasNext) {
      EmptyDisposable.complete(observer);
      return;
    }

    FromIterableEmitter<T> emitter = new FromIterableEmitter<T>(observer, iterator);
    observer.onSubscribe(emitter);

    // With fastPath set, the observer polls, so pushing too would deliver items twice.
    if (!emitter.fastPath) {
      emitter.drain();
    }
  }

  static final class FromIterableEmitter<T> extends BasicQueueDisposable<T> {

    final Observer<? super T> downstream;

    final Iterator<? extends T> iterator;

    volatile boolean disposed;

    boolean fastPath;

    boolean fused;
    boolean done;

    FromIterableEmitter(Observer<? super T> actual, Iterator<? extends T> iterator) {
      this.downstream = actual;
      this.iterator = iterator;
    }

    @Override
    public boolean isDisposed() {
      return disposed;
    }

    /**
     * The loop order is next then hasNext, because the first hasNext already ran in
     * subscribeActual.
     */
    void drain() {
      for (;;) {
        if (isDisposed()) {
          return;
        }

        T next;

        try {
          next = ObjectHelper.requireNonNull(iterator.next(), "The iterator returned a null value");
        } catch (Throwable e) {
          Exceptions.throwIfFatal(e);
          downstream.onError(e);
          return;
        }
        downstream.onNext(next);

        // onNext may dispose, so this check stops iteration before the next hasNext call.
        if (isDisposed()) {
          return;
        }

        boolean hasNext;

        try {
          hasNext = iterator.hasNext();
        } catch (Throwable e) {
          Exceptions.throwIfFatal(e);
          downstream.onError(e);
          return;
        }

        if (!hasNext) {
          // Completion is suppressed if disposal happened between onNext and this point.
          if (!isDisposed()) {
            downstream.onComplete();
          }
          return;
        }
      }
    }

    @Override
    public void clear() {
      // Marks the emitter as finished, so isEmpty is true and poll returns null.
      fused = true;
    }

    @Override
    public void dispose() {
      disposed = true;
    }

    @Override
    public boolean isEmpty() {
      return fused;
    }

    @Override
    @Nullable
    public T poll() {
      if (fused) {
        return null;
      }

      // For items a and b: the first poll sets done and returns a; the second finds hasNext true
      // and returns b; the third finds it false, sets fused and returns null.
      if (!done) {
        done = true;
      } else
      if (!iterator.hasNext()) {
        fused = true;
        return null;
      }

      return ObjectHelper.requireNonNull(iterator.next(), "The iterator returned a null value");
    }

    @Override
    public int requestFusion(int mode) {
      // Only synchronous fusion is offered; an asynchronous-only request gets NONE.
      if ((mode & SYNC) != 0) {
        fastPath = true;
        return SYNC;
      }
      return NONE;
    }
  }
}
