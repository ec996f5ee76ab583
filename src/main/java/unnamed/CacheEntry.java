/*
 * Holds a cached key/value pair with an absolute expiry time in epoch milliseconds; setExpiry sets
 * that time to the current clock plus the given milliseconds.
 */
package unnamed;

public class CacheEntry {
    public static final long TEN_SECONDS = 1000 * 10L;
    public static final long TWENTY_SECONDS = 20000L;
    public static final long THIRTY_SECONDS = 30000L;
    public static final String IM_PREFIX = "im";
    public String key;
    public String value;

    public long expireAt;

    public long maxAge = -1L;

    public long timeout = -1L;

    public void setExpiry(long milli){
        expireAt = System.currentTimeMillis() + milli;
    }

    public DelayedTask getBody(){
        return null;
    }
}
