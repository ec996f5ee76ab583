// Stand-in for indexable-recyclerview's simple header adapter (obfuscated name n): header rows drawn by the list's adapter (the one given); indexTitle null shows no title row.
package me.yokeyword.indexablerv;

import java.util.List;

public class n<T> extends g<T> {
    public n(d<T> adapter, String index, String indexTitle, List<T> datas) {
        super(index, indexTitle, datas);
    }
}
