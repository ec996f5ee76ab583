package unnamed;

public final class LiftObservable<R, T> extends ObservableWithUpstream<T, R> {

    final ObservableOperator<? extends R, ? super T> operator;

    public LiftObservable(ObservableSource<T> source, ObservableOperator<? extends R, ? super T> operator) {
        super(source);
        this.operator = operator;
    }

    @Override
    public void subscribeActual(Observer<? super R> observer) {
        Observer liftedObserver;
        try {
            liftedObserver = ObjectHelper.nonNull(operator.apply(observer), "Operator " + operator + " returned a null Observer");

        } catch (NullPointerException e) { // NOPMD
            throw e;
        } catch (Throwable e) {
            Exceptions.handle(e);
            RxPlugins.onError(e);

            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }

        source.subscribe(liftedObserver);
    }
}
