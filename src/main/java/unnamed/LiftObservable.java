/*
 * Applies an ObservableOperator to each subscription: the downstream Observer is handed to the
 * operator, and the Observer it returns is subscribed to the upstream source, so items flow from
 * source through the lifted Observer to downstream.
 */
package unnamed;

import io.reactivex.ObservableOperator;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.AbstractObservableWithUpstream;
import io.reactivex.plugins.RxJavaPlugins;

public final class LiftObservable<R, T> extends AbstractObservableWithUpstream<T, R> {

    final ObservableOperator<? extends R, ? super T> operator;

    public LiftObservable(ObservableSource<T> source, ObservableOperator<? extends R, ? super T> operator) {
        super(source);
        this.operator = operator;
    }

    @Override
    public void subscribeActual(Observer<? super R> observer) {
        Observer liftedObserver;
        try {
            // A null result is rejected here, and that NullPointerException passes through the
            // first catch unchanged.
            liftedObserver = ObjectHelper.requireNonNull(operator.apply(observer), "Operator " + operator + " returned a null Observer");

        } catch (NullPointerException e) { // NOPMD
            throw e;
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            RxJavaPlugins.onError(e);

            // Any other failure is reported to RxJavaPlugins and rethrown as the cause of a
            // NullPointerException, because subscribe may only throw that type.
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }

        source.subscribe(liftedObserver);
    }
}
