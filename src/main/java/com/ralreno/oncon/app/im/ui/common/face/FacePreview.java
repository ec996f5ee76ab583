/*
 * Shows a floating preview bubble while a face in a grid is long-pressed, and lets the finger
 * slide onto other faces. onItemLongClick records the screen position of each visible face, adds a
 * FaceBubbleLayout to the window above the pressed item, and blocks the parent from intercepting
 * touches. While the bubble exists, the grid's touches are intercepted. Moves re-target the bubble
 * to the face under the finger or take it off screen. Lifting or cancelling removes the bubble,
 * restores parent interception and forgets the recorded positions.
 */
package com.ralreno.oncon.app.im.ui.common.face;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GifFaceData;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnItemLongClickListener;

public class FacePreview implements RecyclerView.OnItemTouchListener, OnItemLongClickListener {

    /**
     * The three sizes are read once, when the class loads, from the application instance's
     * resources.
     */
    private static final int BUBBLE_WIDTH      = MyApplication.getInstance().getResources().
            getDimensionPixelSize(R.dimen.app_im_face_bubble_w);
    private static final int BUBBLE_HEIGHT     = MyApplication.getInstance().getResources().
            getDimensionPixelSize(R.dimen.app_im_face_bubble_h);
    private static final int BUBBLE_MARGIN_TOP = MyApplication.getInstance().getResources().
            getDimensionPixelSize(R.dimen.app_im_face_bubble_margin_t);

    private final int[] windowLocation = new int[2];
    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;

    public ViewGroup parentView;
    public RecyclerView recyclerView;
    private int listWidth;
    private FaceBubbleLayout bubbleLayout;
    private int itemWidth, itemHeight;
    /**
     * Holds the screen position of each visible face at long-press time. Hit-testing pairs these
     * with the pressed item's width and height, so every face is treated as that size. The list is
     * cleared only when the gesture ends.
     */
    private final List<Pair<GifFaceData, Point>> itemBounds = new ArrayList<>();
    /**
     * Public mirror of whether the parent may intercept, flipped by the two helpers below.
     */
    public boolean parentInterceptable = true;

    public FacePreview(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // FLAG_NOT_TOUCHABLE lets touches pass through the bubble to the grid beneath it, so the
        // drag keeps reaching this listener.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |  // can't get key
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = BUBBLE_WIDTH;
        layoutParams.height = BUBBLE_HEIGHT;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    private void disallowParentIntercept() {
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
        parentInterceptable = false;
    }

    private void allowParentIntercept() {
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(false);
        }
        parentInterceptable = true;
    }

    /**
     * Removes the bubble and drops the layout. This ends interception in onInterceptTouchEvent and
     * makes the next long press inflate a new layout. It throws if no bubble exists; onTouchEvent
     * checks for that first.
     */
    private void hideBubble() {
        if (bubbleLayout.getParent() != null) {
            windowManager.removeView(bubbleLayout);
        }
        bubbleLayout = null;
    }

    /**
     * Takes the bubble off screen but keeps the layout, so the drag stays intercepted. Clearing
     * the tag makes the next face hit count as a change, which shows the bubble again.
     */
    private void dismissBubble() {
        if (bubbleLayout.getParent() != null) {
            windowManager.removeView(bubbleLayout);
        }
        bubbleLayout.setTag(null);
    }

    /**
     * location holds the pressed item's screen coordinates.
     */
    private void showBubble(GifFaceData bubbleData, int[] location) {
        if (bubbleLayout == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bubbleLayout = (FaceBubbleLayout)inflater.inflate(R.layout.app_im_message_facebar_bubble_layout, null);
            bubbleLayout.setBubbleImageView((ImageView)bubbleLayout.findViewById(R.id.iv_item_emotion));
            bubbleLayout.setBubbleTextView((TextView)bubbleLayout.findViewById(R.id.tv_item_emotion));
            // The arrow starts at the horizontal centre of the bubble.
            bubbleLayout.setArrowPosition(BUBBLE_WIDTH / 2);
        }
        updateBubblePosition(location);

        // A failed add is only logged; the data and tag are still set afterwards.
        try {
            windowManager.addView(bubbleLayout, layoutParams);
        } catch (Throwable e) {
            Log.e(e);
        }

        bubbleLayout.setBubbleData(bubbleData);
        bubbleLayout.setTag(bubbleData);
    }

    private void moveBubble(GifFaceData bubbleData, int[] location) {
        updateBubblePosition(location);

        // After dismissBubble the layout has no parent and is added again; otherwise its position
        // is updated in place.
        if (bubbleLayout.getParent() == null) {
            windowManager.addView(bubbleLayout, layoutParams);
        } else {
            windowManager.updateViewLayout(bubbleLayout, layoutParams);
        }

        bubbleLayout.setBubbleData(bubbleData);
        bubbleLayout.setTag(bubbleData);
    }

    /**
     * Example: an item at (300, 500) with itemWidth 80, BUBBLE_WIDTH 160, BUBBLE_HEIGHT 200 and
     * margin 20 gives y=320 and x=260, which centres the bubble above the item. x is then clamped
     * to 0 to listWidth - BUBBLE_WIDTH, and y to at least 0.
     */
    private void updateBubblePosition(int[] location) {
        // location is in screen coordinates. The bubble's bottom edge ends BUBBLE_MARGIN_TOP below
        // the item's top, so it overlaps the item by that margin.
        layoutParams.y = location[1] - BUBBLE_HEIGHT + BUBBLE_MARGIN_TOP;
        layoutParams.x = location[0] + itemWidth / 2 - BUBBLE_WIDTH / 2;

        if(layoutParams.y < 0) {
            layoutParams.y = 0;
        }
        if(layoutParams.x < 0) {
            layoutParams.x = 0;
        }
        // When listWidth is smaller than BUBBLE_WIDTH, this last clamp makes x negative.
        if(layoutParams.x > listWidth - BUBBLE_WIDTH) {
            layoutParams.x = listWidth - BUBBLE_WIDTH;
        }
    }

    @Override
    public boolean onItemLongClick(@NonNull RecyclerView rv, @NonNull View child, int position) {
        recyclerView = rv;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        int firstVisiblePos = -1, lastVisiblePos = -1;
        GridLayoutManager gm;

        GifFaceData bubbleData = null;
        if (lm instanceof GridLayoutManager) {
            gm = (GridLayoutManager) lm;

            // Both visible positions stay -1 unless the layout manager is a GridLayoutManager.
            firstVisiblePos = gm.findFirstVisibleItemPosition();
            lastVisiblePos = gm.findLastVisibleItemPosition();
        }
        if (adapter instanceof GridViewFaceAdapter) {
            // Face data is taken only from a GridViewFaceAdapter; any other adapter leaves it
            // null.
            bubbleData = ((GridViewFaceAdapter) adapter).getFaceData(position);
        }

        int[] location = new int[2];
        child.getLocationOnScreen(location);
        recyclerView.getLocationOnScreen(windowLocation);
        // The pressed item's width and height stand in for every face during hit-testing.
        listWidth = recyclerView.getWidth();
        itemWidth = child.getWidth();
        itemHeight = child.getHeight();

        // showBubble reads location here, before the loop below reuses the same array for each
        // visible child.
        showBubble(bubbleData, location);

        disallowParentIntercept();

        // remember the screen position of each visible face for hit-testing while dragging
        for (int i = 0; i <= lastVisiblePos - firstVisiblePos; i++) {
            // Child index i is mapped to adapter position i + firstVisiblePos, and children
            // without face data are skipped.
            View item;
            GifFaceData data = null;
            item = recyclerView.getChildAt(i);
            if(item == null) continue;

            item.getLocationOnScreen(location);
            Point loc = new Point(location[0], location[1]);
            if(adapter instanceof GridViewFaceAdapter) {
                data = ((GridViewFaceAdapter) adapter).getFaceData(i + firstVisiblePos);
            }
            if (data != null) {
                Pair<GifFaceData, Point> pair = new Pair<>(data, loc);
                itemBounds.add(pair);
            }
        }
        // Returning true consumes the long click.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Once a bubble exists, every event goes to onTouchEvent instead of the grid's children.
        if (bubbleLayout != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (bubbleLayout == null) return;

        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Repeated on each move so the parent keeps leaving the gesture alone.
                disallowParentIntercept();

                // Raw coordinates are screen-based, matching the stored positions. Example: a face
                // recorded at (100, 400) and sized 80 by 80 is hit by (150, 450). The x edges are
                // inclusive and the y edges exclusive.
                float x = e.getRawX();
                float y = e.getRawY();

                boolean updated = false;
                final int N = itemBounds.size();
                for (int i = 0; i < N; i++) {
                    Pair<GifFaceData, Point> pair = itemBounds.get(i);
                    Point loc = pair.second;

                    if (x >= loc.x && x <= loc.x+ itemWidth && y > loc.y && y < loc.y + itemHeight) {
                        // The finger is still over the face already shown, so nothing changes.
                        if (pair.first.equals(bubbleLayout.getTag())) {
                            return;
                        }

                        Log.d("updateEmotion: emotion:"+pair.first.toString() + "position:" + i +
                                        ",loc.x："+loc.x+",loc.y:"+loc.y);
                        moveBubble(pair.first, new int[]{
                                loc.x, loc.y
                        });
                        updated = true;

                        break;
                    }
                }
                // The finger is over no recorded face, so the bubble is hidden but the drag
                // continues to be tracked.
                if (!updated) {
                    dismissBubble();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Ending the gesture releases the parent and discards the bubble and the recorded
                // positions, so the next long press starts fresh.
                allowParentIntercept();
                hideBubble();
                itemBounds.clear();
                break;
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

}
