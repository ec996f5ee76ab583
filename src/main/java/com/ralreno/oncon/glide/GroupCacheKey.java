/*
 * Identifies a group head image by the group id and its ordered member ids, so Glide reuses a
 * composed image only while both stay the same.
 */
package com.ralreno.oncon.glide;

import com.ralreno.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache key of a group head image: the group and its members, in order.
 */
public class GroupCacheKey {
    public final String groupId;
    public final List<String> memberIds;

    public GroupCacheKey(String groupId, List<String> memberIds) {
        this.groupId = StringUtils.normalize(groupId);
        // The list is copied so later changes to the caller's list cannot alter this key's hash;
        // null becomes an empty list, and order counts: [a, b] and [b, a] are different keys.
        this.memberIds = memberIds == null ? new ArrayList<String>() : new ArrayList<String>(memberIds);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GroupCacheKey)) {
            return false;
        }
        GroupCacheKey other = (GroupCacheKey) obj;
        return groupId.equals(other.groupId) && memberIds.equals(other.memberIds);
    }

    @Override
    public int hashCode() {
        return 31 * groupId.hashCode() + memberIds.hashCode();
    }
}
