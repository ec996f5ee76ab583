/*
 * Defers choosing the source until subscription: each observer triggers a fresh call to the
 * supplier and is then subscribed directly to what it returns.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.Callable;

/**
 * Calls the Callable to obtain a ObservableSource for each observer anew.
 */
public final class ObservableDefer<T> extends Observable<T> {

  final Callable<? extends ObservableSource<? extends T>> sourceSupplier;

  public ObservableDefer(Callable<? extends ObservableSource<? extends T>> sourceSupplier) {
    this.sourceSupplier = sourceSupplier;
  }

  @Override
  public void subscribeActual(Observer<? super T> observer) {
    ObservableSource<? extends T> pub;
    try {
      // A null result is turned into an exception so that it takes the same error path.
      pub = ObjectHelper.requireNonNull(sourceSupplier.call(), "null ObservableSource supplied");
    } catch (Throwable ex) {
      // Fatal errors are rethrown; others go to the observer as an immediate error.
      Exceptions.throwIfFatal(ex);
      EmptyDisposable.error(ex, observer);
      return;
    }
    pub.subscribe(observer);
  }

}
