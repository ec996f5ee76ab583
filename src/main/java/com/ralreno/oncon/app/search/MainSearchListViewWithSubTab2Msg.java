package com.ralreno.oncon.app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MainSearchListViewWithSubTab2Msg extends MainSearchListViewWithSubTab2 {

    /**
     * Toggle view for thread-grouped results, looked up in inflateLayout and shown or hidden in
     * bindSearchParams.
     */
    protected LinearLayout threadResultLayout;
    /**
     * Read only in bindSearchParams, so a change takes effect at the next setSearchType call.
     */
    public boolean showThreadParam = true;

    public MainSearchListViewWithSubTab2Msg(Context context) {
        super(context);
    }

    public MainSearchListViewWithSubTab2Msg(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainSearchListViewWithSubTab2Msg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MainSearchListViewWithSubTab2Msg(Context context, AttributeSet attrs, int defStyleAttr,
                                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void inflateLayout() {
        layoutResId = R.layout.app_search_main_listview_with_subtab2_msg;
        super.inflateLayout();
        threadResultLayout = (LinearLayout) findViewById(R.id.result_thread);
        // Starts from the saved setting so the toggle matches the last choice.
        threadResultLayout.setSelected(MyApplication.getInstance().settings.isMainSearchMsgResultAsThread());
        threadResultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state, saves it, then asks the host to search again so results are
                // regrouped.
                threadResultLayout.setSelected(!threadResultLayout.isSelected());
                MyApplication.getInstance().settings.setMainSearchMsgResultAsThread(threadResultLayout.isSelected());
                if ( onParamChangeListener != null ) onParamChangeListener.onParamChanged();
            }
        });
    }

    @Override
    public void hideSearchTip() {
        super.hideSearchTip();
        searchTipView.setVisibility(GONE);
    }

    @Override
    public void updateSearchState(boolean isSearching) {
        super.updateSearchState(isSearching);
        searchTipView.setVisibility(GONE);
    }

    @Override
    public void onResultsLoaded(ArrayList results) {
        super.onResultsLoaded(results);
        if (TextUtils.isEmpty(searchWord) && searchParamValues.isEmpty()) {
            searchTipView.setVisibility(GONE);
        } else {
            // The count line is shown in flat mode, or in thread mode when nothing was found;
            // thread mode with results hides it. For example, thread mode with 0 results still
            // shows "0" plus the unit and title strings.
            if (!MyApplication.getInstance().settings.isMainSearchMsgResultAsThread() || results.size() <= 0) {
                searchTipView.setVisibility(VISIBLE);
                resultCountView.setText(results.size() + getResources().getString(R.string.app_search_main_search_record_unit_tiao) + getResources().getString(R.string.app_search_main_titles_msg));
            } else {
                searchTipView.setVisibility(GONE);
            }
        }

        loadingView.setVisibility(GONE);
    }

    @Override
    public void clearSearchParams() {
        // On MainSearchActivity every value is removed. Notifying and re-searching happen only
        // when something was actually present.
        if (getContext() instanceof MainSearchActivity) {
            if (searchParamValues.size() > 0) {
                searchParamValues.clear();
                paramAdapter.notifyDataSetChanged();
                if (onParamChangeListener != null) onParamChangeListener.onParamChanged();
            }
        } else if (getContext() instanceof MsgListActivity) {
            // Keys are copied first because removing from the map while iterating its keySet would
            // throw ConcurrentModificationException. Only time and send-person are removed, so the
            // thread value that the opener passed in survives. This branch notifies and
            // re-searches even when nothing was removed.
            List<String> keys = new ArrayList<>();
            keys.addAll(searchParamValues.keySet());
            for (String key : keys) {
                if (TextUtils.equals("Search_Param_Key_Time", key)
                        || TextUtils.equals("Search_Param_Key_SendPerson", key)) {
                    searchParamValues.remove(key);
                }
            }
            paramAdapter.notifyDataSetChanged();
            if ( onParamChangeListener != null ) onParamChangeListener.onParamChanged();
        }
        updateClearButton();
    }


    @Override
    public void updateClearButton() {
        if (getContext() instanceof MainSearchActivity) {
            // Mirrors clearSearchParams: any value counts on MainSearchActivity, but only time or
            // send-person count on MsgListActivity. Any other Context leaves the button unchanged.
            clearButton.setVisibility(searchParamValues.size() > 0 ? VISIBLE : GONE);
        } else if (getContext() instanceof MsgListActivity) {
            boolean showClear = false;
            for (String key : searchParamValues.keySet()) {
                if (TextUtils.equals("Search_Param_Key_Time", key)
                        || TextUtils.equals("Search_Param_Key_SendPerson", key)) {
                    showClear = true;
                }
            }
            clearButton.setVisibility(showClear ? VISIBLE : GONE);
        }
    }

    @Override
    public void setSearchType(int type) {
        super.setSearchType(type);
        // The click listener is replaced on each setSearchType call.
        resultAdapter.itemClickListener = new MainSearchAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(Object item) {
                if (item instanceof ChatConversation) {
                    ChatConversation thread = (ChatConversation) item;
                    // A conversation with exactly one matching message opens that message
                    // directly; two or more open a MsgListActivity limited to that conversation.
                    if (thread.getMessages().size() == 1) {
                        SIXmppMessage msg = thread.getLatestMessage();
                        openMessage(msg);
                    } else {
                        Intent intent = new Intent(getContext(), MsgListActivity.class);
                        intent.putExtra("searchWord", searchWord);
                        // A copy is used so the extra thread and ShowAsThread entries do not leak
                        // into this view's own parameter map.
                        HashMap<String, Object> searchParams = new HashMap<>();
                        searchParams.putAll(searchParamValues);
                        // Carries only id, name and chat type with an empty message list, enough
                        // to filter by this conversation.
                        ChatConversation threadParam = new ChatConversation(thread.getSessionId(), thread.getDisplayName(), new ArrayList<>(), thread.getChatType());
                        List<ChatConversation> threads = new ArrayList<>();
                        threads.add(threadParam);
                        searchParams.put("Search_Param_Key_Thread", threads);
                        // Forces a flat list in the opened screen, so it shows individual
                        // messages.
                        searchParams.put("Search_Param_Key_ShowAsThread", false);
                        intent.putExtra("searchParamsValues", searchParams);
                        getContext().startActivity(intent);
                    }
                } else if (item instanceof SIXmppMessage) {
                    SIXmppMessage msg = (SIXmppMessage) item;
                    openMessage(msg);
                }
            }
        };
        bindSearchParams();
    }



    /**
     * Chooses the screen by chat type: GROUP and P2P get their own activity, and every other type
     * goes to the batch list. The thread id and the selected message id are passed so the screen
     * can focus that message.
     */
    private void openMessage(SIXmppMessage msg) {
        Intent intent = new Intent();
        if (SIXmppThreadInfo.Type.GROUP == msg.chatType) {
            intent.setClass(getContext(), IMGroupMessageListActivity.class);
        } else if (SIXmppThreadInfo.Type.P2P == msg.chatType) {
            intent.setClass(getContext(), IMMessageListActivity.class);
        } else {
            intent.setClass(getContext(), IMBatchMessageListActivity.class);
        }
        intent.putExtra("data", msg.threadId);
        intent.putExtra("Key_selected_msg_id", msg.id);
        getContext().startActivity(intent);
    }

    private void bindSearchParams() {
        searchParams.clear();
        // MsgListActivity sets this flag to false, so its bar shows only send-person and, on API
        // 24+, time.
        if (showThreadParam)
            searchParams.add("Search_Param_Key_Thread");
        searchParams.add("Search_Param_Key_SendPerson");
        // The time parameter is offered only on API 24 (N) and above, matching the version check
        // in the click handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            searchParams.add("Search_Param_Key_Time");
        }
        paramAdapter = new MainSearchParamAdapter(getContext(), this.searchParams, this.searchParamValues, new MainSearchParamAdapter.ParamListener() {
            @Override
            public void onParamSelected(String key) {
                if ("Search_Param_Key_SendPerson".equals(key)) {
                    Intent intent = new Intent(getContext(), ContactMsgCenterActivity2.class);
                    intent.putExtra("launch", 30);
                    // Passes the caller's class name; MsgListActivity.onNewIntent handles the
                    // result when launch is 30.
                    intent.putExtra("fromClass", getContext().getClass().getName());
                    getContext().startActivity(intent);
                } else if ("Search_Param_Key_Thread".equals(key)) {
                    Intent intent = new Intent(getContext(), ContactMsgCenterActivity2.class);
                    intent.putExtra("launch", 31);
                    getContext().startActivity(intent);
                } else if ("Search_Param_Key_Time".equals(key)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Does nothing if the picker is already open. Otherwise it resets the
                        // picker to today's date before showing it.
                        if (!getsDatePicker().isShowing()) {
                            Calendar cal = Calendar.getInstance();
                            getsDatePicker().updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                            getsDatePicker().show();
                        }
                    }
                }
            }
        });
        paramBar.setAdapter(paramAdapter);

        // Hides the thread-result toggle together with the thread parameter.
        threadResultLayout.setVisibility(showThreadParam ? VISIBLE : GONE);
    }
}
