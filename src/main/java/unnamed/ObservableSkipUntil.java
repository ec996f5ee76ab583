/*
 * Drops source values until the other source emits or completes; after that, every value passes
 * through. Both upstream subscriptions sit in a two-slot composite, with the source in slot 0 and
 * the other in slot 1. The observer for the other sets a volatile gate that the source observer
 * reads. The other is subscribed first, so a synchronous other can open the gate before the
 * source's first value.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ArrayCompositeDisposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.operators.observable.AbstractObservableWithUpstream;
import io.reactivex.observers.SerializedObserver;

/**
 * Skips the values of the source until the other source signals a value or completes.
 */
public final class ObservableSkipUntil<T, U> extends AbstractObservableWithUpstream<T, T> {

  final ObservableSource<U> other;

  public ObservableSkipUntil(ObservableSource<T> source, ObservableSource<U> other) {
    super(source);
    this.other = other;
  }

  @Override
  public void subscribeActual(Observer<? super T> observer) {
    // Serializes signals because the other's error and the source's events may arrive on different
    // threads.
    final SerializedObserver<T> serial = new SerializedObserver<T>(observer);

    ArrayCompositeDisposable arbiter = new ArrayCompositeDisposable(2);
    // Disposing what downstream receives cancels both upstreams.
    serial.onSubscribe(arbiter);

    SourceObserver<T> sourceObserver = new SourceObserver<T>(serial, arbiter);

    other.subscribe(new UntilObserver(arbiter, sourceObserver, serial));

    source.subscribe(sourceObserver);
  }

  final class UntilObserver implements Observer<U> {
    private final ArrayCompositeDisposable      arbiter;
    private final SourceObserver<T>  sourceObserver;
    private final SerializedObserver<T> serial;
    Disposable upstream;

    UntilObserver(ArrayCompositeDisposable arbiter, SourceObserver<T> sourceObserver, SerializedObserver<T> serial) {
      this.arbiter = arbiter;
      this.sourceObserver = sourceObserver;
      this.serial = serial;
    }

    @Override
    public void onSubscribe(Disposable d) {
      if (DisposableHelper.validate(upstream, d)) {
        upstream = d;
        arbiter.setResource(1, d);
      }
    }

    @Override
    public void onNext(U t) {
      // One value is enough to open the gate, so the other is cancelled here.
      upstream.dispose();
      sourceObserver.gate = true;
    }

    @Override
    public void onError(Throwable e) {
      // An error from the other ends the whole sequence, even after the gate is open.
      arbiter.dispose();
      serial.onError(e);
    }

    @Override
    public void onComplete() {
      // Completion without a value also opens the gate.
      sourceObserver.gate = true;
    }

  }

  static final class SourceObserver<T> implements Observer<T> {
    final Observer<? super T> downstream;
    final ArrayCompositeDisposable     arbiter;
    Disposable        upstream;
    /**
     * Volatile because it is written on the other's thread and read on the source's.
     */
    volatile boolean gate;
    /**
     * Once true, the gate is no longer read, so each later value passes through directly.
     */
    boolean emitted;

    SourceObserver(Observer<? super T> downstream, ArrayCompositeDisposable arbiter) {
      this.downstream = downstream;
      this.arbiter = arbiter;
    }

    @Override
    public void onSubscribe(Disposable d) {
      if (DisposableHelper.validate(upstream, d)) {
        upstream = d;
        arbiter.setResource(0, d);
      }
    }

    @Override
    public void onNext(T value) {
      if (emitted) {
        downstream.onNext(value);
      } else if (gate) {
        emitted = true;
        downstream.onNext(value);
      }
    }

    @Override
    public void onError(Throwable e) {
      // Either terminal event from the source cancels the other as well.
      arbiter.dispose();
      downstream.onError(e);
    }

    @Override
    public void onComplete() {
      arbiter.dispose();
      downstream.onComplete();
    }
  }
}
