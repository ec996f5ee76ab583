package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.ai.AiManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ApiResult;
import unnamed.ResultCallback;

/**
 * Chat message list with a "load more" header at position 0. msgList is the caller's list and is
 * changed in place. It is kept sorted by time, and background results reach it only through the
 * handler.
 */
public class IMMessageListView extends ListView implements AbsListView.OnScrollListener,ImData.ThreadListener{

    public IMMessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public IMMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IMMessageListView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Set when a message of this session is deleted.
     */
    public boolean needsRefresh = false;

    // 是否正在向上加载历史的消息记录
    public boolean loadingMore = false;
    private LinearLayout loadMoreLayout;

    public String openingMsgId;//开场白消息Id,刚进入页面的时候加载
    private List<SIXmppMessage> msgList;
    private String sessionId;
    private int totalMsgCount;
    private int loadFrom;
    private View headerView;
    private TextView tipCountView;
    private TextView tipWhenView;
    private String tipCountFormat;
    private String tipWhenFormat;
    private boolean atBottom = true;
    private boolean keepPosition = false;
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    public MessageHandler handler = new MessageHandler();
    /**
     * Handler codes. Code 3011, used for history pages, is handled below.
     */
    private static final int MSG_REFRESH = 300;
    private static final int MSG_REMOVE = 301;
    private static final int MSG_CLEAR = 302;
    private static final int MSG_PREPEND = 303;
    private static final int MSG_OPENING = 304;
    private MessageListAdapter adapter;
    private AtomicInteger newMsgCount = new AtomicInteger(0);
    private AtomicInteger unreadMsgCount = new AtomicInteger(0);

    private IMMessageMsgPop newMsgPop;
    
    private AiManager aiClient;

    private void initViews() {
        headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.msgcenter_loadmore, null);

        loadMoreLayout = (LinearLayout) headerView.findViewById(R.id.refreshPB);
        tipCountView = (TextView) headerView.findViewById(R.id.tipCount);
        tipWhenView = (TextView) headerView.findViewById(R.id.tipWhen);

        addHeaderView(headerView);

        Resources resources = getResources();
        tipCountFormat = resources.getString(R.string.page_load_tipcount);
        tipWhenFormat = resources.getString(R.string.page_load_tipwhen);
        this.setOnScrollListener(this);

        ImData.getInstance().addThreadListener(this);
    }

    /**
     * The position counts msgList entries only; header views are not added. If the id is absent,
     * the position is msgList.size(). The highlight is applied one second later.
     */
    private void scrollToMessage(final String msgId) {
        int position = 0;
        for (SIXmppMessage msg : msgList) {
            if (msgId.equals(msg.id)) {
                break;
            }
            position++;
        }
        setSelection(position);
        // Highlight!
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.highlightId = msgId;
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    /**
     * Loads the page of at most 20 messages just older than the loaded ones. Example: total 100,
     * loaded 20. Then rest is 80, remain is 61 and loadFrom is 20, so the query asks offset 60 for
     * 20 rows in ascending order. With rest 5, the query is offset 0 for 5 rows.
     */
    private void loadMoreHistory() {
        totalMsgCount = ImData.getInstance().getMessageCount(sessionId);
        int loadedCount = msgList.size();
        int rest = totalMsgCount - loadedCount;
        if (rest <= 0) {
            return;
        }

        int remain = 0;
        if (rest <= 20) {
            remain = 1;
        } else {
            remain = rest - 20 + 1;
        }
        // remain是需要查询数据的起点，返回的数据条数为rest-remain+1，最多20条
        loadFrom = rest - remain + 1;

        // Cleared again by the 3011 handler case.
        loadingMore = true;
        loadMoreLayout.setVisibility(View
                .VISIBLE);
        if (rest == 1) {
            tipCountView.setText(String.format(
                    getResources().getString(R.string.page_load_tipcountOne),
                    totalMsgCount, 1));
        } else {
            tipCountView
                    .setText(String.format(tipCountFormat, totalMsgCount,
                            remain, rest));
        }
        // The tip shows the time of the newest loaded message.
        tipWhenView.setText(String.format(tipWhenFormat,
                MessageUtils.formatSlashDateTime(msgList.get(loadedCount - 1).time)));
        int start = remain;
        // The DB query runs off the UI thread after a 500 ms pause. The result goes back as code
        // 3011, so merging happens on the handler's thread.
        new Thread(() -> {
            try {
                // 获取更多历史消息
                Thread.sleep(500);
            } catch (Throwable e) {
                Log.error(e);
            }
            try {
                ArrayList<SIXmppMessage> msgList = ImData.getInstance().getMessagesByLimit(
                        sessionId, start - 1, loadFrom,
                        "asc");
                if (handler != null) {
                    handler.obtainMessage(3011, msgList).sendToTarget();
                }
            }catch (Throwable e) {
                Log.error(e);
            }
        }).start();
    }

    /**
     * The set removes duplicates as far as SIXmppMessage equality allows, but it loses order.
     * Sorting and recomputing show-times after every merge keeps the list consistent.
     */
    private synchronized void mergeMessages(List<SIXmppMessage> newMsgList) {
        // Merge!
        Set<SIXmppMessage> msgSet = new HashSet<SIXmppMessage>();
        msgSet.addAll(msgList);
        msgSet.addAll(newMsgList);

        msgList.clear();

        msgList.addAll(msgSet);
        // Re-order
        MessageUtils.sortMessagesByTime(msgList);
        // Should compute showTimes now
        MessageUtils.computeShowTimes(msgList);
    }

    /**
     * If several loaded messages share the id, only the last match is removed. Setting loadFrom to
     * -1 stops the next history load from moving the selection.
     */
    @Override
    public void onMessageDeleted(String threadId, String msgId) {
        try {
            if (threadId.equals(sessionId)) {
                // 在handler所在线程中从列表移除
                SIXmppMessage msg = null;
                for (SIXmppMessage m : this.msgList) {
                    // 可能有多条
                    if (msgId.equals(m.id)) {
                        msg = m;
                    }
                }
                if (msg != null) {
                    handler.obtainMessage(MSG_REMOVE, msg).sendToTarget();
                }
                loadFrom = -1;
                needsRefresh = true;
            }
        } catch (Exception e) {
            Log.w(AppSettings.TAG, e.getMessage(), e);
        }
    }

    /**
     * Sorts, recomputes show-times and redraws. The list jumps to the bottom only if the user was
     * already there.
     */
    public void refreshList() {
        if (msgList != null) {
            MessageUtils.sortMessagesByTime(msgList);
            MessageUtils.computeShowTimes(msgList);
            notifyAdapter();
            if(newMsgPop != null) {
                newMsgPop.setNewMsgCount(newMsgCount.get());
            }
            if (atBottom) {
                scrollToBottom();
            }
        }
    }

    /**
     * 加载开场白消息
     */
    public void loadOpeningAsync() {
        if (StringUtils.isAiSession(sessionId)) {
            new Thread(){
                @Override
                public void run() {
                    loadOpeningMsg();
                }
            }.start();
        }
    }

    /**
     * An opening message counts only when it is the session's first message. Otherwise the AI
     * client is asked to create a welcome message, and the check is repeated in the callback.
     */
    private void checkOpeningMsg() {
        try {
            String firstMsgId = IMDataDB.getInstance().getFirstMsgById(sessionId);
            String opMsgId = IMDataDB.getInstance().getFirst212MsgById(sessionId);
            if (TextUtils.isEmpty(firstMsgId)) {
                Log.print("[" + sessionId + "]目前无消息，暂不处理");
            } else {
                if(TextUtils.equals(opMsgId, firstMsgId)) {
                    Log.print("[" + sessionId + "]第一条消息为开场白消息，设置");
                    handler.obtainMessage(MSG_OPENING, opMsgId).sendToTarget();
                } else {
                    Log.print("[" + sessionId + "]第一条消息非开场白消息，查询AI数据");
                    aiClient.createWelcomeMessage(sessionId, new ResultCallback() {
                        @Override
                        public void onResult(ApiResult event) {
                            String firstMsgId = IMDataDB.getInstance().getFirstMsgById(sessionId);
                            String opMsgId = IMDataDB.getInstance().getFirst212MsgById(sessionId);
                            if (TextUtils.equals(opMsgId, firstMsgId)) {
                                Log.print("[" + sessionId + "]查询AI数据后，第一条消息为开场白消息，设置");
                                handler.obtainMessage(MSG_OPENING, opMsgId).sendToTarget();
                            } else {
                                Log.print("[" + sessionId + "]查询AI数据后，第一条消息非开场白消息，需要异常分析");
                            }
                        }
                    });
                }
            }
        }catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Runs on a background thread. The id is delivered to the UI through MSG_OPENING.
     */
    private void loadOpeningMsg() {
        try {
            String opMsgId = IMDataDB.getInstance().getFirst212MsgById(sessionId);
            if (TextUtils.isEmpty(opMsgId)) {
                Log.print("[" + sessionId + "]无开场白消息，暂不处理");
            } else {
                Log.print("[" + sessionId + "]有开场白消息，设置");
                handler.obtainMessage(MSG_OPENING, opMsgId).sendToTarget();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * initViews registers this view with the ImData singleton. Call this when the view is
     * discarded so it stops receiving thread events.
     */
    public void removeListener() {
        ImData.getInstance().removeThreadListener(this);
    }

    /**
     * Waits 200 ms so the list has laid out new rows first. List positions include headers. For
     * example, 30 messages plus one header gives position 30.
     */
    public void scrollToBottom() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                atBottom = true;
                if (msgList != null && msgList.size() > 0) {

                    int headerViewsCount = IMMessageListView.this.getHeaderViewsCount();
                    int position = msgList.size() - 1;
                    if (headerViewsCount > 0) {
                        position = position + headerViewsCount;
                    }
                    setSelection(position);
                }
                clearNewMsgCount();
            }
        }, 200);
    }

    /**
     * Scrolls by the part of the last child that hangs below the view. For example, a bottom at
     * 1050 in a 1000 px view scrolls 50 px over 100 ms.
     */
    public void scrollToBottomSmooth() {
        if (atBottom) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lastItemVisibleHeight = getHeight();
                    if (getChildCount() == 0)
                        return;
                    View lastView = getChildAt(getChildCount() - 1);
                    if (lastView == null)
                        return;
                    int lastViewBottom = lastView.getBottom();
                    if (lastViewBottom > lastItemVisibleHeight) {
                        smoothScrollBy(lastViewBottom
                                - lastItemVisibleHeight, 100);
                    }
                }
            }, 200);
        }
    }

    /**
     * Immediate form of scrollToBottom, without the delay.
     */
    public void resetScroll() {
        atBottom = true;
        if (msgList != null && msgList.size() > 0) {
            int headerViewsCount = IMMessageListView.this.getHeaderViewsCount();
            int position = msgList.size() - 1;
            if (headerViewsCount > 0) {
                position = position + headerViewsCount;
            }
            setSelection(position);
        }
        clearNewMsgCount();
    }

    public void setData(String sessionId, List<SIXmppMessage> msgList) {
        setDataWithFlag(sessionId, msgList, false);
    }

    /**
     * Loads the newest page. With a total of 35, it queries offset 15 for 20 rows and sets
     * loadFrom to 20. With 20 or fewer, everything is loaded and the header is removed, because
     * nothing older remains.
     */
    public void setDataWithFlag(String sessionId, List<SIXmppMessage> msgList, boolean keepPosition) {
        this.sessionId = sessionId;
        this.msgList = msgList;
        this.keepPosition = keepPosition;
        if (StringUtils.isAiSession(sessionId)) {
            this.aiClient = new AiManager(getContext());
            loadOpeningAsync(); // 开场白
        }
        totalMsgCount = ImData.getInstance().getMessageCount(sessionId);
        if (totalMsgCount > 20) {
            loadFrom = 20;
            mergeMessages(ImData.getInstance().getMessagesByLimit(sessionId, totalMsgCount - 20, 20, "asc"));
        } else {
            loadFrom = totalMsgCount;
            mergeMessages(ImData.getInstance().getMessagesByLimit(sessionId, 0, totalMsgCount, "asc"));
            removeHeaderView(headerView);
        }
    }

    public SIXmppMessage getLastMsg() {
        try {
            if (msgList == null || msgList.size() == 0) {
                return null;
            }
            return msgList.get(msgList.size() - 1);
        } catch (Throwable e) {
            Log.error(e);
        }
        return null;
    }

    @Override
    public void onScroll(AbsListView absView, // 当滚动时时
                         int firstVisibleItem, // 第一个可见行号
                         int visibleItemCount, // 本次可见的行数.
                         int totalItemCount) { // 总行号.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;

        // The adapter count is messages plus the header, so total + 1 means every message is
        // present.
        if (totalMsgCount + 1 == totalItemCount) {
            removeHeaderView(headerView);
        }

        // Unread messages count as seen once the rows from the first visible one to the end cover
        // them. For example, 50 items with the first visible at 40 clears an unread count of 8.
        if (totalItemCount - firstVisibleItem >= unreadMsgCount.get()){
            unreadMsgCount.set(0);
            if(newMsgPop != null) {
                newMsgPop.setUnreadMsgCount(unreadMsgCount.get());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absView, int scrollState) {
        if (SCROLL_STATE_IDLE == scrollState) {
            // Position 0 is the header, so history loads only when the header is visible and
            // scrolling has stopped.
            if (firstVisibleItem == 0) { // 加载更多
                loadMoreHistory();
            }
        }

        if (SCROLL_STATE_IDLE == scrollState) {
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                atBottom = true;
                clearNewMsgCount();
            } else {
                atBottom = false;
            }
        }
    }

    public boolean isAtBottom() {
        return atBottom;
    }

    private void clearNewMsgCount(){
        if (newMsgCount.get() != 0) {
            newMsgCount.set(0);
            if(newMsgPop != null) newMsgPop.setNewMsgCount(newMsgCount.get());
        }
    }

    /**
     * With unread messages, any that are not yet loaded are fetched, the adapter is re-attached
     * and the list jumps to the top. For example, 30 unread with 20 loaded fetches 10 from offset
     * 20. With no unread messages, a tap scrolls to the bottom.
     */
    public void setNewMsgPop(IMMessageMsgPop newMsgPop){
        this.newMsgPop = newMsgPop;
        newMsgPop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(unreadMsgCount.get() > 0){
                    int start = msgList.size();
                    int num = unreadMsgCount.get() - msgList.size();
                    if(num > 0){
                        mergeMessages(ImData.getInstance().getMessagesByLimit(sessionId, start, num , "desc"));
                        notifyAdapter();
                    }
                    IMMessageListView.this.setAdapter(adapter);
                    IMMessageListView.this.setSelection(0);
                    unreadMsgCount.set(0);
                    IMMessageListView.this.newMsgPop.setUnreadMsgCount(unreadMsgCount.get());
                }else{
                    scrollToBottom();
                }
            }
        });
    }

    /**
     * The pop is updated only for positive counts. A zero leaves its display as it was.
     */
    public void setUnreadMsgCount(int count){
        unreadMsgCount.set(count);
        if(newMsgPop != null){
            if(unreadMsgCount.get() > 0) {
                newMsgPop.setUnreadMsgCount(unreadMsgCount.get());
            }
        }
    }

    /**
     * 根据id查到加载的位置，从该ID起向前按20条一页追加消息，如果不够则加载全部
     */
    public void loadMessagesAround(final String toId) {
        int toIndex = IMDataDB.getInstance().queryMsgCount(sessionId, toId);
        int index = msgList.size();
        int rest = toIndex - index;
        if (rest <= 0) {
            scrollToMessage(toId);
            return;
        }
        int pageCount = 20;
        int pageSize = (rest % pageCount > 0) ? (rest / pageCount + 1)
                : (rest / pageCount);
        int toCount = pageSize * pageCount;
        totalMsgCount = ImData.getInstance().getMessageCount(sessionId);
        int count = totalMsgCount - index; // 未查询的消息的数量，index当前已经查询的消息
        int start = 1; // 起始的位置，因为数据是按时间从旧到新的顺序排列
        if (toCount >= count) {// 查询的条数大于未查询的条数，则开始位置为1，即查询全部未查询的消息
            start = 1;
        } else {
            // 查询的条数小于未查询的条数，则起始位置为未查询消息的数量-需要查询的数量+1
            start = count - toCount + 1;
        }

        loadFrom = count - start + 1;

        final int start2 = start;
        new Thread(() -> {
            try {
                ArrayList<SIXmppMessage> msgList = ImData
                        .getInstance().getMessagesByLimit(sessionId,
                                start2 - 1, loadFrom, "asc");
                if (handler != null) {
                    handler.obtainMessage(MSG_PREPEND,
                            new Object[] { msgList, toId }).sendToTarget();
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }).start();
    }

    @Override
    public void onThreadCleared(String threadId) {
        if (threadId.equals(sessionId)) {
            handler.sendEmptyMessage(MSG_CLEAR);
        }
    }

    /**
     * A Handler built without a looper binds to the creating thread's looper, so the view must be
     * built on the UI thread.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshList();
                    break;

                case MSG_CLEAR:
                    try {
                        if(StringUtils.isAiSession(sessionId)){
                            // Also drops the opening-message marker, since the cleared thread no
                            // longer holds it.
                            openingMsgId = "";
                            adapter.intro212Id = "";
                        }
                        msgList.clear();
                        refreshList();
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                    break;
                case MSG_REMOVE:
                    msgList.remove(msg.obj);
                    refreshList();
                    break;
                case MSG_PREPEND:
                    Object[] objs = (Object[]) msg.obj;
                    List<SIXmppMessage> appendedMessages = (List<SIXmppMessage>) objs[0];
                    mergeMessages(appendedMessages);
                    notifyAdapter();
                    // Delayed so the merged rows are laid out before jumping to toId.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToMessage((String)objs[1]);
                        }
                    }, 1000);
                    break;
                case MSG_OPENING:
                    IMMessageListView.this.openingMsgId = (String) msg.obj;
                    if(adapter != null){
                        adapter.intro212Id = IMMessageListView.this.openingMsgId;
                        notifyAdapter();
                    }
                    break;
                case 3011:
                    List<SIXmppMessage> msgList = (List<SIXmppMessage>) msg.obj;
                    mergeMessages(msgList);
                    loadingMore = false;
                    loadMoreLayout.setVisibility(View.GONE);
                    notifyAdapter();

                    // Selects the list position loadFrom, near the border between the new page and
                    // the rows shown before. A value of -1, set by a delete, skips this.
                    if(loadFrom != -1) {
                        // 设置选中的position
                        setSelection(loadFrom);
                    }
                    break;
            }
        }

    }

    public void notifyAdapter(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Only counts are updated; the message is not added here. While unread messages are pending,
     * new ones add to the unread count. At the bottom, the new-message count is reset.
     */
    public void onNewMessage(String messageId, SIXmppMessage msg){
        if(unreadMsgCount.get() > 0){
            unreadMsgCount.addAndGet(1);
            return ;
        }
        if(isAtBottom()){
            if(newMsgCount.get() != 0){
                newMsgCount.set(0);
            }
            return ;
        }
        newMsgCount.addAndGet(1);
    }

    /**
     * The adapter must be a MessageListAdapter. It gets this view and the current opening id, and
     * the list then scrolls to the bottom.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (MessageListAdapter) adapter;
        this.adapter.listView = this;
        this.adapter.intro212Id = openingMsgId;
        resetScroll();
    }

}
