// Stand-in for indexable-recyclerview's layout: a RecyclerView of the header rows and the adapter's indexed rows, an index bar on the right that scrolls to the touched entry, and an optional round overlay showing that entry.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class IndexableLayout extends FrameLayout {
    int compareMode;
    private final RecyclerView recycler;
    private final IndexBar bar;
    private final TextView overlay;
    private boolean overlayEnabled;
    private d adapter;
    private final List<g> headers = new ArrayList<>();
    private final List<b> rows = new ArrayList<>();
    private final Rows rowsAdapter = new Rows();

    public IndexableLayout(Context context) { this(context, null); }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Title rows here scroll away with the list. The library's layout pins the current index
        // title above the list as its sticky title, which this stub never draws.
        recycler = new RecyclerView(context);
        recycler.setAdapter(rowsAdapter);
        addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bar = new IndexBar(context);
        addView(bar, new LayoutParams(px(24), LayoutParams.MATCH_PARENT, Gravity.END));
        overlay = new TextView(context);
        overlay.setGravity(Gravity.CENTER);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(px(72), px(72), Gravity.CENTER));
    }

    private int px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) { recycler.setLayoutManager(layoutManager); }

    public <T> void setAdapter(d<T> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        adapter.g();
    }

    /** Adds a header adapter above the indexed rows. */
    public <T> void s(g<T> header) {
        headers.add(header);
        header.layout = this;
        refresh();
    }

    public void setOverlayStyle_MaterialDesign(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        overlay.setBackground(circle);
        overlayEnabled = true;
    }

    public void setCompareMode(int mode) {
        compareMode = mode;
        if (adapter != null) adapter.g();
    }

    void refresh() {
        rows.clear();
        List<String> letters = new ArrayList<>();
        for (g h : headers) {
            if (h.datas == null || h.datas.isEmpty()) continue;
            letters.add(h.index);
            if (h.indexTitle != null) rows.add(new b(h.index, h.indexTitle, null, -1, h));
            for (int i = 0; i < h.datas.size(); i++) rows.add(new b(h.index, null, h.datas.get(i), i, h));
        }
        if (adapter != null) {
            for (Object o : adapter.rows()) {
                b row = (b) o;
                rows.add(row);
                if (row.data == null) letters.add(row.index);
            }
        }
        bar.setLetters(letters);
        rowsAdapter.notifyDataSetChanged();
    }

    private void scrollToIndex(String letter) {
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).index.equals(letter)) continue;
            if (recycler.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recycler.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            } else {
                recycler.scrollToPosition(i);
            }
            break;
        }
        if (overlayEnabled) {
            overlay.setText(letter);
            overlay.setVisibility(VISIBLE);
        }
    }

    private class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() { return adapter == null ? 0 : rows.size(); }

        @Override
        public int getItemViewType(int position) { return rows.get(position).data == null ? 1 : 2; }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == 1 ? adapter.onCreateTitleViewHolder(parent) : adapter.onCreateContentViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final b row = rows.get(position);
            if (row.data == null) {
                adapter.onBindTitleViewHolder(holder, row.title);
                return;
            }
            adapter.onBindContentViewHolder(holder, row.data);
            holder.itemView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (row.header != null) {
                        if (row.header.listener != null) row.header.listener.a(v, row.originalPosition, row.data);
                    } else if (adapter.listener != null) {
                        adapter.listener.a(v, row.originalPosition, holder.getAdapterPosition(), row.data);
                    }
                }
            });
        }
    }

    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<String> letters = new ArrayList<>();

        IndexBar(Context context) {
            super(context);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        }

        void setLetters(List<String> letters) {
            this.letters = letters;
            invalidate();
        }

        private float itemHeight() { return Math.min(getHeight() / (float) Math.max(1, letters.size()), px(18)); }

        private float top() { return (getHeight() - itemHeight() * letters.size()) / 2; }

        @Override
        protected void onDraw(Canvas canvas) {
            float h = itemHeight(), top = top(), base = (paint.ascent() + paint.descent()) / 2;
            for (int i = 0; i < letters.size(); i++) {
                canvas.drawText(letters.get(i), getWidth() / 2f, top + h * i + h / 2 - base, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (letters.isEmpty() || itemHeight() <= 0) return false;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                int i = (int) ((event.getY() - top()) / itemHeight());
                scrollToIndex(letters.get(Math.max(0, Math.min(letters.size() - 1, i))));
            } else {
                overlay.setVisibility(GONE);
            }
            return true;
        }
    }
}
