/*
 * Callback pair for a cache info entry being added or removed.
 */
package unnamed;

import com.ralreno.oncon.data.CacheInfoData;

public interface CacheInfoListener {

    void onCacheAdded(CacheInfoData entry);

    void onCacheRemoved(CacheInfoData entry);
}
