/*
 * Sorts by parsed time in descending order, with unparseable times mapped to the smallest long.
 */
package unnamed;

import com.ralreno.oncon.activity.friendcircle.CircleBlog;

import java.util.Comparator;

/**
 * 日志按发表时间排序, 新的在前. createTime 为毫秒数的文字, 不是数字的排在最后.
 */
public class BlogCreateTimeComparator implements Comparator<CircleBlog> {

    static long time(String createTime) {
        try {
            return Long.parseLong(createTime);
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    @Override
    public int compare(CircleBlog a, CircleBlog b) {
        // Long.compare with b first puts the newest first without subtraction overflow; for
        // example, "2000" sorts before "1000".
        return Long.compare(time(b.createTime), time(a.createTime));
    }
}
