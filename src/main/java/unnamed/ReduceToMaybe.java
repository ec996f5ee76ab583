/*
 * Folds every source value into one with reducer and emits it as a Maybe. The first value seeds
 * the accumulator, and each later value is combined with it. Completion delivers onSuccess with
 * the result, or onComplete when no value arrived. A failing reducer disposes the upstream and
 * reports the error downstream.
 */
package unnamed;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiFunction;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class ReduceToMaybe<T> extends Maybe<T> {
   final ObservableSource<T> source;
   final BiFunction<T, T, T> reducer;

   public ReduceToMaybe(ObservableSource<T> source, BiFunction<T, T, T> reducer) {
      this.source = source;
      this.reducer = reducer;
   }

   protected void subscribeActual(MaybeObserver<? super T> observer) {
      this.source.subscribe(new ReduceToMaybe.ReduceObserver(observer, this.reducer));
   }

   static final class ReduceObserver<T> implements Observer<T>, Disposable {
      final MaybeObserver<? super T> downstream;
      final BiFunction<T, T, T> reducer;
      Disposable upstream;
      T accumulator;
      boolean done;

      ReduceObserver(MaybeObserver<? super T> actual, BiFunction<T, T, T> reducer) {
         this.downstream = actual;
         this.reducer = reducer;
      }

      public void onSubscribe(Disposable d) {
         // validate rejects a second subscription and keeps the first upstream.
         if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            this.downstream.onSubscribe(this);
         }

      }

      public void onNext(T value) {
         if (!this.done) {
            T v = this.accumulator;
            // A null accumulator means no value has arrived yet, so the first value is stored
            // without calling the reducer.
            if (v == null) {
               this.accumulator = value;
            } else {
               try {
                  // A null result from the reducer becomes a NullPointerException and goes down
                  // the error path.
                  v = ObjectHelper.requireNonNull(this.reducer.apply(v, value), "The reducer returned a null value");
                  this.accumulator = v;
               } catch (Throwable ex) {
                  // Fatal VM errors are rethrown here instead of being passed downstream.
                  Exceptions.throwIfFatal(ex);
                  this.upstream.dispose();
                  this.onError(ex);
               }
            }

         }
      }

      public void onError(Throwable e) {
         // Once done, a late error goes to the global handler, because the downstream may receive
         // only one terminal signal.
         if (this.done) {
            RxJavaPlugins.onError(e);
         } else {
            this.done = true;
            // Dropping the accumulator releases the partial result as soon as the stream ends.
            this.accumulator = null;
            this.downstream.onError(e);
         }
      }

      public void onComplete() {
         if (!this.done) {
            this.done = true;
            T v = this.accumulator;
            this.accumulator = null;
            if (v != null) {
               this.downstream.onSuccess(v);
            } else {
               this.downstream.onComplete();
            }

         }
      }

      public void dispose() {
         this.upstream.dispose();
      }

      public boolean isDisposed() {
         return this.upstream.isDisposed();
      }
   }
}
