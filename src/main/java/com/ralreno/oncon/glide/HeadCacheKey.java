/*
 * Identifies one avatar request by user id and size flag. forceRefresh and placeholderResId ride
 * along but do not take part in equality, so keys that differ only in them count as the same
 * entry.
 */
package com.ralreno.oncon.glide;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.StringUtils;

public class HeadCacheKey {
    public String userId;

    public boolean forceRefresh = false;

    public boolean bigBitmap = false;

    public int placeholderResId = AppSettings.defaultIconRes;

    public HeadCacheKey(String userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || HeadCacheKey.class != obj.getClass()) {
            return false;
        }
        HeadCacheKey other = (HeadCacheKey) obj;
        // Ids are normalized before comparing, and a big-bitmap key never equals a small one for
        // the same user.
        if (!StringUtils.normalize(this.userId).equals(StringUtils.normalize(other.userId)) || this.bigBitmap != other.bigBitmap) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Only the normalized id is hashed, so the small and big keys of one user share a bucket
        // but stay unequal through bigBitmap.
        return StringUtils.normalize(userId).hashCode();
    }
}
