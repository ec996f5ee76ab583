/*
 * Forwards each observer straight to the source, so holders see only an Observable and not the
 * source's own type.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

public final class HideObservable<T> extends Observable<T> {
   final ObservableSource<T> source;

   public HideObservable(ObservableSource<T> source) {
      this.source = source;
   }

   protected void subscribeActual(Observer<? super T> observer) {
      this.source.subscribe(observer);
   }
}
