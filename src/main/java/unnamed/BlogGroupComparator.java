/*
 * Orders groups newest first using the same text-to-time parsing as BlogCreateTimeComparator, so
 * unparseable group times go last.
 */
package unnamed;

import com.ralreno.oncon.activity.friendcircle.BlogGroup;

import java.util.Comparator;

/**
 * 按日期分组的日志按组的时间排序, 新的在前.
 */
public class BlogGroupComparator implements Comparator<BlogGroup> {

    @Override
    public int compare(BlogGroup a, BlogGroup b) {
        return Long.compare(BlogCreateTimeComparator.time(b.getCreateTime()),
                BlogCreateTimeComparator.time(a.getCreateTime()));
    }
}
