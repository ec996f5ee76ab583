// Stand-in for indexable-recyclerview's adapter (obfuscated name d): p sets the entities and reports the rows (grouped by pinyin initial), g rebuilds, q sets the click listener.
package me.yokeyword.indexablerv;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class d<T> {
    public interface a<T> {
        void a(List<me.yokeyword.indexablerv.b<T>> result);
    }

    public interface b<T> {
        void a(View v, int originalPosition, int currentPosition, T entity);
    }

    private List<T> datas = new ArrayList<>();
    private final List<me.yokeyword.indexablerv.b<T>> rows = new ArrayList<>();
    b<T> listener;
    IndexableLayout layout;

    /** The text whose pinyin indexes and sorts the entity. */
    public abstract String getIndexName(T entity);

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void p(List<T> datas, a<T> callback) {
        this.datas = datas != null ? datas : new ArrayList<T>();
        // The rows are built at once on the calling thread, and the callback runs before p
        // returns. The library builds them on a worker thread and reports back later.
        g();
        if (callback != null) callback.a(rows);
    }

    public void g() {
        final List<String[]> keys = new ArrayList<>();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            // Below API 29, k.b hands back the text unchanged, so a name that starts with a Han
            // character falls under "#" here. The library turns such a name into pinyin on every
            // API level.
            String pinyin = k.b(getIndexName(datas.get(i)));
            pinyin = pinyin == null ? "" : pinyin.toUpperCase();
            String letter = pinyin.length() > 0 && pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z' ? pinyin.substring(0, 1) : "#";
            keys.add(new String[]{letter, pinyin});
            order.add(i);
        }
        // mode 0 keeps the given order within a letter; the other modes sort by the whole pinyin
        final boolean byPinyin = layout != null && layout.compareMode != 0;
        Collections.sort(order, (x, y) -> {
            String[] kx = keys.get(x), ky = keys.get(y);
            if (!kx[0].equals(ky[0])) return kx[0].equals("#") ? 1 : ky[0].equals("#") ? -1 : kx[0].compareTo(ky[0]);
            return byPinyin ? kx[1].compareTo(ky[1]) : 0;
        });
        rows.clear();
        String last = null;
        for (int i : order) {
            String letter = keys.get(i)[0];
            if (!letter.equals(last)) rows.add(new me.yokeyword.indexablerv.b<T>(letter, letter, null, -1, null));
            rows.add(new me.yokeyword.indexablerv.b<T>(letter, null, datas.get(i), i, null));
            last = letter;
        }
        if (layout != null) layout.refresh();
    }

    public void q(b<T> listener) { this.listener = listener; }

    List<me.yokeyword.indexablerv.b<T>> rows() { return rows; }
}
