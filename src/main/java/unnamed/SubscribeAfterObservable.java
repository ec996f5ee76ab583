/*
 * Subscribes to source only after other emits its first item or completes, and forwards other's
 * error downstream instead. A single SequentialDisposable given to the downstream holds first
 * other's subscription and then source's. Disposing it cancels whichever phase is active.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.SequentialDisposable;
import io.reactivex.plugins.RxJavaPlugins;

public final class SubscribeAfterObservable<T, U> extends Observable<T> {
   final ObservableSource<? extends T> source;
   final ObservableSource<U> other;

   public SubscribeAfterObservable(ObservableSource<? extends T> source, ObservableSource<U> other) {
      this.source = source;
      this.other = other;
   }

   public void subscribeActual(Observer<? super T> obs) {
      SequentialDisposable set = new SequentialDisposable();
      // The downstream receives the serial disposable before any subscription exists, so it can
      // cancel during either phase.
      obs.onSubscribe(set);
      OtherObserver sobs = new OtherObserver(set, obs);
      this.other.subscribe(sobs);
   }

   final class OtherObserver implements Observer<U> {
      final SequentialDisposable serial;
      final Observer<? super T> downstream;
      boolean done;

      OtherObserver(SequentialDisposable serial, Observer<? super T> downstream) {
         this.serial = serial;
         this.downstream = downstream;
      }

      public void onSubscribe(Disposable d) {
         this.serial.update(d);
      }

      public void onNext(U value) {
         // The first item from other starts the source just like completion; the done flag makes
         // later items and signals from other do nothing.
         this.onComplete();
      }

      public void onError(Throwable e) {
         if (this.done) {
            RxJavaPlugins.onError(e);
         } else {
            this.done = true;
            this.downstream.onError(e);
         }
      }

      public void onComplete() {
         if (!this.done) {
            this.done = true;
            SubscribeAfterObservable.this.source.subscribe(new SourceObserver());
         }
      }

      final class SourceObserver implements Observer<T> {
         public void onSubscribe(Disposable d) {
            // update disposes the previous disposable held in serial, which is other's
            // subscription, when it installs source's.
            OtherObserver.this.serial.update(d);
         }

         public void onNext(T value) {
            OtherObserver.this.downstream.onNext(value);
         }

         public void onError(Throwable e) {
            OtherObserver.this.downstream.onError(e);
         }

         public void onComplete() {
            OtherObserver.this.downstream.onComplete();
         }
      }
   }
}
