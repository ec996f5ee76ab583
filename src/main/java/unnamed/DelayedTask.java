/*
 * Delayed entry ordered by the time left until its CacheEntry's expireAt, measured in epoch
 * milliseconds; subclasses supply run.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public abstract class DelayedTask implements Delayed {
    protected CacheEntry item;

    public DelayedTask(CacheEntry item) {
        this.item = item;
    }

    @Override
    public int compareTo(Delayed another) {
        if (another == this) {
            return 0;
        }
        long diff = getDelay(TimeUnit.NANOSECONDS)
                - another.getDelay(TimeUnit.NANOSECONDS);
        // Reducing the long difference to its sign avoids overflow from casting it to int.
        return (diff != 0) ? ((diff < 0) ? -1 : 1) : 0;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(
                this.item.expireAt - System.currentTimeMillis(),
                TimeUnit.MILLISECONDS);
    }

    public abstract void run();
}
