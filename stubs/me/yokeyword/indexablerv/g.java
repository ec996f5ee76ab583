// Stand-in for indexable-recyclerview's header adapter (obfuscated name g): rows shown above the indexed list under one index-bar entry; t sets the click listener, j redraws.
package me.yokeyword.indexablerv;

import android.view.View;

import java.util.List;

public abstract class g<T> {
    public interface a<T> {
        void a(View v, int originalPosition, T entity);
    }

    final String index;
    final String indexTitle;
    final List<T> datas;
    a<T> listener;
    IndexableLayout layout;

    g(String index, String indexTitle, List<T> datas) {
        this.index = index;
        this.indexTitle = indexTitle;
        this.datas = datas;
    }

    public void t(a<T> listener) { this.listener = listener; }

    public void j() {
        if (layout != null) layout.refresh();
    }
}
