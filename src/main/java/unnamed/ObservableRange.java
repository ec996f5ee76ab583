/*
 * Emits consecutive ints to each observer. The inherited int holds the state: 0 while live, and 1
 * once disposed, cleared or finished. run pushes values unless the observer chose synchronous
 * fusion; in that case it pulls them through poll.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.Nullable;
import io.reactivex.internal.observers.BasicIntQueueDisposable;

/**
 * Emits a range of integer values starting from {@code start} and up to the {@code start + count - 1}
 * value.
 */
public final class ObservableRange extends Observable<Integer> {

  private final long end;

  private final int start;

  public ObservableRange(int start, int count) {
    this.start = start;
    // The end value is computed in long, so it cannot wrap. With start = Integer.MAX_VALUE and
    // count = 1, end is 2147483648, and only 2147483647 is emitted.
    this.end   = ((long)start) + count;
  }

  @Override
  protected void subscribeActual(Observer<? super Integer> observer) {
    RangeDisposable parent = new RangeDisposable(observer, start, end);

    observer.onSubscribe(parent);

    parent.run();
  }

  static final class RangeDisposable extends BasicIntQueueDisposable<Integer> {
    private static final long         serialVersionUID = 396518478098735504L;
    final Observer<? super Integer> downstream;
    final long                      end;
    long    index;
    boolean fastPath;

    RangeDisposable(Observer<? super Integer> observer, long start, long end) {
      this.downstream = observer;
      this.index      = start;
      this.end        = end;
    }

    @Override
    public boolean isDisposed() {
      return get() != 0;
    }

    @Override
    @Nullable
    public Integer poll() throws Exception {
      long i = index;
      if (i != end) {
        index = i + 1;
        return (int)i;
      }
      // Running out of values marks the state as finished.
      lazySet(1);
      return null;
    }

    @Override
    public void clear() {
      index = end;
      lazySet(1);
    }

    @Override
    public void dispose() {
      set(1);
    }

    @Override
    public boolean isEmpty() {
      return index == end;
    }

    @Override
    public int requestFusion(int mode) {
      if ((mode & SYNC) != 0) {
        fastPath = true;
        return SYNC;
      }
      return NONE;
    }

    void run() {
      // A fused observer pulls values itself, so pushing here would send them twice.
      if (fastPath) {
        return;
      }

      Observer<? super Integer> actual = downstream;
      long e = end;
      // The state is checked before each value, so disposal from onNext stops the loop.
      for (long i = index; i != e && get() == 0; i++) {
        actual.onNext((int)i);
      }
      // onComplete is sent only if nothing disposed the range during the loop.
      if (get() == 0) {
        lazySet(1);
        actual.onComplete();
      }
    }
  }
}
