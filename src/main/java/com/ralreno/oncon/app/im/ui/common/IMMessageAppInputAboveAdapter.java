/*
 * Fills a horizontal strip of app shortcuts above the chat input, one row per BizFuncData. AI
 * entries appear as selectable toggles. Tapping one asks AiManager to switch that AI setting for
 * the current chat, passing a callback that holds the holder and row index; the handler then flips
 * the entry's status and redraws. Other entries are copied into a PersonAppData that carries the
 * chat id and type, then opened through AppController. The chat id and type should be set before
 * rows are bound, because both branches read them.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.ai.AiInfo;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.ai.AiManager;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.BizFuncData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ResultCallback;

public class IMMessageAppInputAboveAdapter  extends RecyclerView.Adapter<IMMessageAppInputAboveAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller shares this list instance, mutates it, and then notifies the adapter.
     */
    private List<BizFuncData> items;

    private AppController controller;
    private AiManager aiController;
    private String chatId;
    private ChatConversation.ChatType chatType;

    public IMMessageAppInputAboveAdapter(Context context, List<BizFuncData> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;

        controller = new AppController(context);
        aiController = new AiManager(context);
    }

    /**
     * Loops over a copy of the listeners registered under this key, so a callback that changes the
     * registrations does not disturb the pass. One catch wraps the whole loop, so an exception
     * from one listener is logged and the remaining listeners are skipped.
     */
    static void notifyListeners(ApiResult result) {
        try {
            List<ResultCallback> deleteList = new ArrayList<>();
            ResultCallback listener;
            List listeners = MyApplication.getInstance().getListeners("LISTENER_aiMsgSessionTagSetListener");
            if (listeners != null && listeners.size() > 0) {
                deleteList.addAll(listeners);
                Iterator<ResultCallback> iterator = deleteList.iterator();
                while (iterator.hasNext()) {
                    listener = iterator.next();
                    listener.onResult(result);
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0:items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.app_im_message_app_input_above_item, parent, false);
        return new ViewHolder(view);
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
    public void setChatType(ChatConversation.ChatType chatType) {
        this.chatType = chatType;
    }

    /** AI 开关设置成功后记录新的设置；开关状态由 handler 在主线程翻转 */
    static void handleResult(ApiResult result) {
        // Only AiInfo payloads are logged; any other result data is ignored.
        if (result.getData() instanceof AiInfo) {
            AiInfo info = (AiInfo) result.getData();
            Log.debug("AI setting updated: " + info.imAccount + " " + info.settings.toJsonString());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Lets code that is handed only this holder reach the adapter that owns it.
         */
        final IMMessageAppInputAboveAdapter adapter = IMMessageAppInputAboveAdapter.this;
        LinearLayout itemLayout;
        ImageView icon;
        TextView name;

        int position;
        PersonAppData personApp;
        BizFuncData app;

        public ViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_layout);
            icon = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
        }

        public void bind(BizFuncData fun, int position) {
            app = fun;
            this.position = position;

            if (fun.isAI()) {
                itemLayout.setSelected(fun.isAIOpen());

                icon.setImageResource(fun.ImageResourceId);
                icon.setSelected(fun.isAIOpen());

                name.setText(fun.app_name);
                name.setSelected(fun.isAIOpen());

                itemView.setOnClickListener(view -> {
                    // The value sent is the requested new state: "0" turns an open AI off and "1"
                    // turns it on. chatId is read when the tap happens, not when the row was
                    // bound.
                    aiController.updateSetting(chatId, fun.getAIBizType(), fun.isAIOpen() ? "0" : "1", new AppInputClickListener(IMMessageAppInputAboveAdapter.ViewHolder.this, position));
                });
            } else {
                // A new PersonAppData is built on every bind, copying the app's fields together
                // with the chat it is launched from.
                personApp = new PersonAppData();
                personApp.app_id = fun.appid;
                personApp.app_name = fun.app_name;
                personApp.app_type = fun.app_type;
                personApp.app_logo_url = fun.app_logo;
                personApp.app_version = fun.app_version;
                personApp.platform = fun.platform;
                personApp.app_install_url = fun.install_url;
                personApp.app_load_url = fun.load_url;
                personApp.app_transact_key = fun.transact_key;
                personApp.app_packagename = fun.packagename;

                // Only group chats get a groupId; chatid and the group flag are set for every chat
                // type.
                if (chatType == ChatConversation.ChatType.GROUP) {
                    personApp.groupId = chatId;
                }
                personApp.chatid = chatId;
                personApp.setChattype(chatType == ChatConversation.ChatType.GROUP);

                RequestOptions options = new RequestOptions().centerCrop().
                        error(R.drawable.app_default);
                // Loading through the application context means the request is not tied to an
                // Activity lifecycle; a failed load shows app_default.
                Glide.with(MyApplication.getInstance()).load(fun.app_logo).apply(options).into(icon);

                name.setText(fun.app_name);

                itemView.setOnClickListener(view -> {
                    controller.openAppFromList(personApp, chatId);
                });
            }
        }
    }

    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration() {
            // Read once per decoration from a dimension resource, already converted to pixels.
            spacing = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fc_addimg_item_space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 每一项的左侧和上方添加间距
            int position = parent.getChildAdapterPosition(view);
            Log.debug("FriendCircleAddImgAdapter.SpacesItemDecoration.position:" + position);
            // Adds spacing on the left and top only, so the first item gets leading space and the
            // last item has none after it.
            outRect.set(spacing, spacing, 0, 0);
        }
    }

    private static final int MSG_TOGGLE_AI = 1001;
    /**
     * arg1 carries the row index of the entry to flip.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_TOGGLE_AI) {
                try {
                    BizFuncData fun = items.get(msg.arg1);
                    // A status of "1" becomes "0", and any other value, including null, becomes
                    // "1". notifyDataSetChanged then rebinds every row. An index out of range is
                    // caught and logged.
                    fun.status = "1".equals(fun.status) ? "0":"1";
                    notifyDataSetChanged();
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }
    };
}
