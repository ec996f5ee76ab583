// Stand-in for indexable-recyclerview's list row (obfuscated name b): an index title row (data null) or an entity row.
package me.yokeyword.indexablerv;

public class b<T> {
    /** The index-bar entry the row falls under. */
    final String index;
    /** The text of a title row. */
    final String title;
    final T data;
    final int originalPosition;
    /** The header adapter of a header row, else null. */
    final g<T> header;

    b(String index, String title, T data, int originalPosition, g<T> header) {
        this.index = index;
        this.title = title;
        this.data = data;
        this.originalPosition = originalPosition;
        this.header = header;
    }
}
