/*
 * Turns an ObservableSource into a blocking Iterable. Each iterator subscribes to the materialized
 * source when hasNext first needs a value, and every fetch blocks until the subscriber hands over
 * one notification. The subscriber accepts a value only while a taker is waiting, so values
 * emitted between fetches are dropped. Completion ends iteration, and an error, including an
 * interrupt while waiting, is stored and rethrown by every later hasNext or next.
 */
package unnamed;

import io.reactivex.Notification;
import io.reactivex.ObservableSource;
import io.reactivex.internal.operators.observable.ObservableMaterialize;
import io.reactivex.internal.util.BlockingHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class BlockingIterable<T> implements Iterable<T> {
   final ObservableSource<T> source;

   public BlockingIterable(ObservableSource<T> source) {
      this.source = source;
   }

   public Iterator<T> iterator() {
      // Each iterator gets its own subscriber and its own subscription to the source.
      BlockingIterable.BlockingSubscriber<T> s = new BlockingIterable.BlockingSubscriber();
      return new BlockingIterable.BlockingIterator(this.source, s);
   }

   static final class BlockingIterator<T> implements Iterator<T> {
      private final BlockingIterable.BlockingSubscriber<T> subscriber;
      private final ObservableSource<T> source;
      private T current;
      private boolean hasMore = true;
      /**
       * True means current has already been returned by next, so hasNext must fetch again.
       */
      private boolean consumed = true;
      private Throwable error;
      private boolean started;

      BlockingIterator(ObservableSource<T> source, BlockingIterable.BlockingSubscriber<T> subscriber) {
         this.subscriber = subscriber;
         this.source = source;
      }

      private boolean fetchNext() {
         Notification<T> nextNotification;
         if (!this.started) {
            this.started = true;
            // Waiting is set before subscribing so that the first value emitted is accepted even
            // when the source emits during subscribe.
            this.subscriber.markWaiting();
            (new ObservableMaterialize(this.source)).subscribe(this.subscriber);
         }

         try {
            nextNotification = this.subscriber.takeNext();
         } catch (InterruptedException ex) {
            // The subscription is cancelled and the interrupt is kept as the error, so later calls
            // rethrow it instead of blocking again.
            this.subscriber.dispose();
            this.error = ex;
            throw ExceptionHelper.wrapOrThrow(ex);
         }

         if (nextNotification.isOnNext()) {
            this.consumed = false;
            this.current = nextNotification.getValue();
            return true;
         } else {
            // Any terminal notification stops iteration; an error is also stored so every later
            // call rethrows it.
            this.hasMore = false;
            if (nextNotification.isOnComplete()) {
               return false;
            } else {
               this.error = nextNotification.getError();
               throw ExceptionHelper.wrapOrThrow(this.error);
            }
         }
      }

      public boolean hasNext() {
         if (this.error != null) {
            throw ExceptionHelper.wrapOrThrow(this.error);
         } else if (!this.hasMore) {
            return false;
         } else {
            // A value that was fetched but not consumed is reused, so repeated hasNext calls block
            // only once per element.
            return !this.consumed || this.fetchNext();
         }
      }

      public T next() {
         if (this.error != null) {
            throw ExceptionHelper.wrapOrThrow(this.error);
         } else if (this.hasNext()) {
            this.consumed = true;
            return this.current;
         } else {
            throw new NoSuchElementException("No more elements");
         }
      }

      public void remove() {
         throw new UnsupportedOperationException("Read only iterator");
      }
   }

   /**
    * Holds at most one notification. onNext queues only when a taker has set waiting to 1, or when
    * isOnNext() is false; anything else is dropped.
    */
   static final class BlockingSubscriber<T> extends DisposableObserver<Notification<T>> {
      private final BlockingQueue<Notification<T>> queue = new ArrayBlockingQueue(1);
      final AtomicInteger waiting = new AtomicInteger();

      @Override
      public void onNext(Notification<T> args) {
         // getAndSet(0) clears the flag, so each take accepts at most one value.
         if (this.waiting.getAndSet(0) == 1 || !args.isOnNext()) {
            Notification<T> n = args;

            // When the slot is full, the queued entry is removed and the offer is retried. A
            // removed entry whose isOnNext() is false replaces the one being offered.
            while(!this.queue.offer(n)) {
               Notification<T> concurrent = this.queue.poll();
               if (concurrent != null && !concurrent.isOnNext()) {
                  n = concurrent;
               }
            }
         }

      }

      @Override
      public void onComplete() {
      }

      @Override
      public void onError(Throwable t) {
         // Errors reaching this observer go to the global RxJavaPlugins handler and not to the
         // iterator.
         RxJavaPlugins.onError(t);
      }

      void markWaiting() {
         this.waiting.set(1);
      }

      public Notification<T> takeNext() throws InterruptedException {
         this.markWaiting();
         // Lets RxJava refuse this blocking take on threads it treats as non-blocking before the
         // take waits.
         BlockingHelper.verifyNonBlocking();
         return this.queue.take();
      }
   }
}
