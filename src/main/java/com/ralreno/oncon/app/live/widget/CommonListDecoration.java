/*
 * Reserves space under every item except the last and paints a grey divider there, indented on the
 * left. The item offsets and onDraw use the same last-position check, so each line sits in a gap
 * reserved for it.
 */
package com.ralreno.oncon.app.live.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线：每项下方留出 dividerHeight 像素并画线，左侧缩进 leftMargin 像素；最后一项不画
 */
public class CommonListDecoration extends RecyclerView.ItemDecoration {

    private final int leftMargin;
    private final int dividerHeight;
    private final Paint paint = new Paint();

    public CommonListDecoration(int leftMargin, int dividerHeight) {
        this.leftMargin = leftMargin;
        this.dividerHeight = dividerHeight;
        paint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int last = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount() - 1;
        // With 5 items, positions 0 to 3 get dividerHeight below them and position 4 gets none.
        outRect.set(0, 0, 0, position < last ? dividerHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        int last = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Skips the last item, for which no gap was reserved.
            if (parent.getChildAdapterPosition(child) >= last) {
                continue;
            }
            // The line fills the gap from the child's bottom edge down, running from the left
            // padding plus leftMargin to the right padding.
            int top = child.getBottom();
            c.drawRect(parent.getPaddingLeft() + leftMargin, top, right, top + dividerHeight, paint);
        }
    }
}
