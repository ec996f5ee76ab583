/*
 * Sorts members by ascending join time, earliest first; null members sort before non-null ones.
 */
package com.ralreno.oncon.app.conf;

import com.ralreno.core.util.Log;

import java.util.Comparator;

public class JoinTimeComparator implements Comparator<ChatGroup> {

    @Override
    public int compare(ChatGroup o1, ChatGroup o2) {
        // If both are null, -1 is returned because o1 is checked first.
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        try {
            long time1 = o1.joinTime;
            long time2 = o2.joinTime;
            return Long.compare(time1, time2);
        } catch (Exception ex) {
            Log.error(ex);
        }
        // 认为相等
        return 0;
    }
}
