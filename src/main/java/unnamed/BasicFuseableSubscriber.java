/*
 * Base for RxJava operators that sit between an upstream Flowable and a downstream subscriber and
 * can join queue fusion. onSubscribe stores the upstream Subscription, keeps it as a
 * QueueSubscription when it is one, and then hands itself downstream. request, cancel, isEmpty and
 * clear forward upstream. Subclasses use fail to cancel and error in one step, and
 * requestUpstreamFusion to negotiate the mode kept in sourceMode.
 */
package unnamed;

import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 支持同步和异步融合的类的基类
 *
 */
public abstract class BasicFuseableSubscriber<T, R> implements FlowableSubscriber<T>, QueueSubscription<R> {

    /** 下游的订阅者 */
    protected final Subscriber<? super R> downstream;

    /** 上游的队列操作对象. */
    protected QueueSubscription<T> queueSubscription;

    /** 上下游的订阅关系维护者 */
    protected Subscription upstream;

    /** 终止标识 */
    protected boolean done;

    /** 融合的模式. */
    protected int sourceMode;

    /**
     * 包装这下游的对象
     * @param downstream 下游的订阅者
     */
    public BasicFuseableSubscriber(Subscriber<? super R> downstream) {
        this.downstream = downstream;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSubscribe(Subscription s) {
        // validate cancels a second Subscription when upstream is already set, so these fields are
        // assigned only once.
        if (SubscriptionHelper.validate(this.upstream, s)) {
            this.upstream = s;
            if (s instanceof QueueSubscription) {
                this.queueSubscription = (QueueSubscription<T>)s;
            }
            // If beforeDownstream returns false, downstream never gets onSubscribe and onStart is
            // skipped. onStart runs after downstream holds this Subscription.
            if (beforeDownstream()) {
                downstream.onSubscribe(this);

                onStart();
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        // done ensures only one terminal signal reaches downstream. A late error is routed to
        // RxJavaPlugins, and a late completion is dropped.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    @Override
    public boolean isEmpty() {
        // Forwards to the upstream queue, which is set only when upstream was a QueueSubscription.
        return queueSubscription.isEmpty();
    }

    @Override
    public final boolean offer(R value) {
        // Fused consumers only poll from this queue, so offering into it is rejected.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(R v1, R v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void clear() {
        queueSubscription.clear();
    }

    /**
     * 在下游 {@link #onSubscribe(Subscription)} 之后子类可以进行一些附加操作
     */
    protected void onStart() {

    }

    /**
     * 在下游 {@link #onSubscribe(Subscription)} 操作之前子类可以进行一些附加操作
     * @return {@code true} 继续调用下游的 onSubscribe, {@code false} 则不调用
     */
    protected boolean beforeDownstream() {
        return true;
    }

    /**
     * 检查异常后取消上游并发出错误
     * @param e 发生的错误
     */
    protected final void fail(Throwable e) {
        // Fatal errors are rethrown first. Upstream is cancelled before onError so it stops
        // emitting, and the done check delivers the error at most once.
        Exceptions.throwIfFatal(e);
        upstream.cancel();
        onError(e);
    }

    /**
     * 向上游的队列请求融合, 模式中含有标志位 4 时不请求
     * @param mode 代表当前融合的类型
     * @return 上游接受的融合类型, 0 表示未融合
     */
    protected final int requestUpstreamFusion(int mode) {
        QueueFuseable qs = queueSubscription;
        if (qs != null && (mode & BOUNDARY) == 0) {
            // For example, mode ANY (3) granted as SYNC (1) stores and returns 1. A refusal
            // returns 0 and leaves sourceMode unchanged.
            int m = qs.requestFusion(mode);
            if (m != 0) {
                sourceMode = m;
            }
            return m;
        }
        return 0;
    }
}
