/*
 * Hosts one face category as a grid. The constructor chain inflates the layout and attaches a
 * FacePreview touch listener. setupAdapter then builds a GridViewFaceAdapter for the category's
 * faces and the chat thread. Columns, side margins and first/last row padding all depend on
 * isSend, and SpacingDecoration uses the row count from setupAdapter to pad only the first and
 * last rows. Long presses go to the preview, whose parentView is set through setHScrollView;
 * setupAdapter acts only on its first call.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.ui.common.face.FacePreview;
import com.ralreno.oncon.data.GifFaceData;

import java.util.List;

import unnamed.UserSession;

public class IMMessageFaceView extends LinearLayout {
    View container;
    RecyclerView recyclerView;
    GridViewFaceAdapter adapter;
    FacePreview preview;

    public IMMessageFaceView(Context context) {
        this(context, null);
    }

    private void initViews() {
        // Inflates into this view itself, so container and rv are found directly on it.
        LayoutInflater.from(getContext()).inflate(R.layout.app_im_message_facebar_faceview, this);
        container = findViewById(R.id.container);
        recyclerView = findViewById(R.id.rv);
        preview = new FacePreview(getContext());
        // The preview is registered before any adapter exists, so it sees touches on every grid
        // item added later.
        recyclerView.addOnItemTouchListener(preview);
    }

    public void setupAdapter(GifFaceData data, SIXmppThreadInfo.Type chatType, boolean isSend, List<SIXmppMessage> data2, String threadId,
                             EditText et_sendmessage, GridViewFaceAdapter.Callback callback) {
        // Runs once; later calls are ignored even if the category, thread or direction differ.
        if (adapter == null) {
            // 初始化表情图
            adapter = new GridViewFaceAdapter(getContext(), data.class_name, data.subs, data2, UserSession.getInstance().getUsername(), chatType,
                    isSend ? 0 : 1, et_sendmessage, callback);
            // Group threads get a group chat object and every other type a one-to-one chat, both
            // created for threadId.
            if (SIXmppThreadInfo.Type.GROUP.ordinal() == chatType.ordinal()) {
                adapter.setGroupChat(ImCoreManager.getInstance().getGroupChatManager().createChat(threadId));
            } else {
                adapter.setChat(ImCoreManager.getInstance().getChatManager().createChat(threadId));
            }
            adapter.setThreadId(threadId);
            adapter.setOnItemLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Passes the pressed item's index, read from its R.id.position tag, so the
                    // preview can show that face.
                    preview.onItemLongClick(recyclerView, view, (Integer) view.getTag(R.id.position));
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });
            recyclerView.setAdapter(adapter);
            // 4 columns unless isSend, which uses 7.
            int columns = 4; //send
            if (isSend) {
                columns = 7;
            }
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setVerticalFadingEdgeEnabled(false);
            recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            recyclerView.setVerticalScrollBarEnabled(false);

            int rows;
            // Ceiling division: 16 faces in 7 columns give 16/7 = 2 full rows plus a partial one,
            // so 3 rows; 14 faces give exactly 2.
            if (data.subs.size() % columns > 0) {
                rows = data.subs.size() / columns + 1;
            } else {
                rows = data.subs.size() / columns;
            }
            SpacingDecoration itemDecoration = new SpacingDecoration(columns, rows, isSend);
            recyclerView.addItemDecoration(itemDecoration);

            LayoutParams layoutParams = (LayoutParams) recyclerView.getLayoutParams();
            // LayoutParams here is LinearLayout.LayoutParams, so this cast needs the grid's parent
            // to be a LinearLayout.
            layoutParams.leftMargin = layoutParams.rightMargin = getResources()
                    .getDimensionPixelSize(isSend ? R.dimen.app_im_face_rv_input_p_h : R.dimen.app_im_face_rv_send_p_h);
        }
    }

    public void setHScrollView(ViewGroup scroller){
        preview.parentView = scroller;
    }

    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int rowCount;
        private boolean isSend;
        public SpacingDecoration(int spanCount, int rowCount, boolean isSend) {
            this.spanCount = spanCount;
            this.rowCount = rowCount;
            this.isSend = isSend;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds 1 so positions are 1-based: with 7 columns, adapter index 6 becomes 7 (column
            // 0, row 1) and index 7 becomes 8 (column 1, row 2). A view with no adapter position
            // gives 0 and gets no top padding.
            int position = parent.getChildAdapterPosition(view) + 1;
            int column = position % spanCount;
            int row = position / spanCount + (column > 0 ? 1 : 0);

            int margin = 0;
            outRect.left = outRect.right = margin;
            // Only the first row, 1-based positions 1..spanCount, gets top padding.
            if (position > 0 && position <= spanCount) {
                outRect.top = getResources()
                        .getDimensionPixelSize(isSend ? R.dimen.app_im_face_rv_input_p_t : R.dimen.app_im_face_rv_send_p_t);
            } else {
                outRect.top = 0;
            }

            // Items in the last row as counted by setupAdapter get bottom padding; with 16 faces
            // in 7 columns these are adapter indexes 14 and 15.
            if (row == rowCount) {
                outRect.bottom = getResources()
                        .getDimensionPixelSize(isSend ? R.dimen.app_im_face_rv_input_p_b : R.dimen.app_im_face_rv_send_p_b);
            } else {
                outRect.bottom = 0;
            }
        }
    }

    public IMMessageFaceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IMMessageFaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    /**
     * Every constructor ends here, so each instance inflates and wires its views exactly once.
     */
    public IMMessageFaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }
}
