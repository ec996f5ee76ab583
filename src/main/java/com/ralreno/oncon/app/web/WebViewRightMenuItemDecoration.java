/*
 * Draws thin horizontal divider lines under RecyclerView children in onDraw, using a colour or the
 * theme's listDivider drawable. For each attached child except the last, it works out from the
 * child's index and the span count whether the child is in the first or last column and in the
 * last row. It shifts the line's ends accordingly and skips children in the last row. For a
 * LinearLayoutManager no column or row test matches, so the line spans the child's full width.
 */
package com.ralreno.oncon.app.web;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class WebViewRightMenuItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider}; //属性刷分隔符
    /**
     * Divider thickness in pixels; it is also added to the right end of each line.
     */
    public int dividerSize = 1;//分隔线宽度
    private Drawable divider;
    /**
     * Both offsets start at 0 and nothing here changes them, so getItemOffsets adds no space and
     * margin in drawHorizontal is 0.
     */
    private int topOffset = 0;
    private int bottomOffset = 0;

    public WebViewRightMenuItemDecoration() {
        this(Color.parseColor("#5F5F5F"));
    }

    public WebViewRightMenuItemDecoration(int color) {
        divider = new ColorDrawable(color);
    }

    public WebViewRightMenuItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // Reads the current theme's listDivider drawable; the TypedArray is recycled right after.
        divider = a.getDrawable(0);
        a.recycle();
    }

    //获取分割线尺寸
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, topOffset, 0, bottomOffset);
    }

    //绘制分割线
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
    }

    //获取列数
    private int resolveSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        // -1 marks a non-grid layout; the column and row tests check the layout type before
        // dividing, so it is never used as a divisor.
        return -1;
    }

    // 判断是否是第一列
    private boolean isFirstColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (pos % spanCount == 0) {
                return true;
            }
        }
        return false;
    }

    //判断是否是最后一列
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                // In a horizontal staggered grid, children at or past the last full multiple of
                // spanCount count as the last column; e.g. 7 children, span 3: 7 - 1 = 6, so only
                // index 6.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            }
        }
        return false;
    }

    //判断是否是最后一行
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Example: 7 children with spanCount 3 give 7 - 7 % 3 = 6, so only index 6 is the last
            // row; with 6 children the threshold is 6 and no index qualifies.
            if (pos >= childCount - childCount % spanCount) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            } else {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    //绘制横向分割线
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        int spanCount = resolveSpanCount(parent);

        int margin = this.topOffset;
        int margin2 = margin * 2;

        // i is the child's index among the views attached now, not its adapter position, and the
        // final child never gets a line.
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            boolean isFirstColumn = isFirstColumn(parent, i, spanCount, childCount);
            boolean isLastColumn = isLastColumn(parent, i, spanCount, childCount);

            // The first column is inset by margin2 on the left and the last column by margin2 on
            // the right; the line starts margin below the child's bottom edge and is dividerSize
            // tall. Example: a child from x 0 to 300 with bottom 100, no margins and margin 0
            // gives bounds (0, 100, 301, 101).
            final int left = child.getLeft() - params.leftMargin + (isFirstColumn ? margin2 : 0);
            final int right = isLastColumn ? child.getRight() + params.rightMargin + dividerSize - margin2 : child.getRight() + params.rightMargin + dividerSize;

            final int top = child.getBottom() + params.bottomMargin + margin;
            final int bottom = top + dividerSize;

            divider.setBounds(left, top, right, bottom);

            if(!isLastRow(parent, i, spanCount, childCount)) {
                divider.draw(c);
            }
        }
    }
}
