/*
 * Opens a group or one-to-one chat page for an account named in the request. process validates the
 * params on the calling thread and replies status "0" with an errorMsg when chatacct or chattype
 * is missing or empty. Otherwise a worker thread looks up the local conversation, queries the
 * group if needed, starts the chat activity and replies. The reply is "1" on success, the query's
 * own status on a failed group lookup, or "0" with the exception message.
 */
package com.ralreno.core.util.js.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;

/**
 * 功能描述：打开聊天页面，包括群聊、个人
 * */
public class StartChattingPageJSHandler extends BaseJSHandler {
    private void process() throws JSONException {
        JSONObject params = req.getJSONObject("params");
        if (params == null) {
            JSONObject res = new JSONObject();
            res.put("status", "0");
            res.put("errorMsg", "req params not exists");
            returnRes(res);
            return;
        }
        // The has() guard avoids the JSONException getString throws, so a missing key and an empty
        // value give the same error.
        String chatacct = params.has("chatacct") ? params.getString("chatacct") : "";
        if(TextUtils.isEmpty(chatacct)) {
            JSONObject res = new JSONObject();
            res.put("status", "0");
            res.put("errorMsg", "req param chatacct is empty");
            returnRes(res);
            return;
        }
        String chattype = params.has("chattype") ? params.getString("chattype") : "";
        if(TextUtils.isEmpty(chattype)) {
            JSONObject res = new JSONObject();
            res.put("status", "0");
            res.put("errorMsg", "req param chattype is empty");
            returnRes(res);
            return;
        }
        // 启动线程
        new StartChattingPageThread(chatacct, chattype).start();
    }

    private class StartChattingPageThread extends Thread {
        String chatacct;
        String chattype;

        StartChattingPageThread(String chatacct, String chattype) {
            this.chatacct = chatacct;
            this.chattype = chattype;
        }

        /**
         * A plain method called from run on this worker thread, not a framework callback.
         */
        protected JSONObject doInBackground() {
            JSONObject res = new JSONObject();
            try {
                // 0.先获取会话信息
                ChatConversation conversation = ImData.getInstance().getThreads().get(chatacct);
                int unReadcount = 0;
                if(conversation!=null) {
                    unReadcount = conversation.badgeCount.get();
                }
                // 1.跳转聊天页面
                if ("2".equals(chattype)) {
                    // 1.1.群聊走
                    // (1)查询群组信息
                    if(conversation==null){
                        ApiResult result = GroupManager.getInstance().groupQuery4NotFound(chatacct);
                        if(!result.isSuccess()){
                            // A failed query returns its own status and no errorMsg, and no page
                            // opens.
                            res.put("status", result.getStatus());
                            return res;
                        }
                    }
                    // (2)打开页面
                    Intent intent = new Intent(webView.getContext(), IMGroupMessageListActivity.class);
                    intent.putExtra("unreadMsgCount", unReadcount);
                    intent.putExtra("data", chatacct);
                    webView.getContext().startActivity(intent);
                } else {
                    // 1.2.个人走
                    // (1)打开页面
                    Intent intent = new Intent(webView.getContext(), IMMessageListActivity.class);
                    intent.putExtra("unreadMsgCount", unReadcount);
                    intent.putExtra("data", chatacct);
                    webView.getContext().startActivity(intent);
                }
                // 返回
                res.put("status", "1");
            }catch (Throwable tx) {
                Log.error(tx);
                try {
                    res.put("status", "0");
                    res.put("errorMsg", "deal error:" + tx.getMessage());
                }catch (Throwable tx2) {
                    Log.error(tx2);
                }
            }
            return res;
        }

        @Override
        public void run() {
            try {
                JSONObject res = doInBackground();
                // 返回
                returnRes(res);
            } catch (Throwable tx) {
                Log.error(tx);
            }
        }
    }

    @Override
    public void deal() throws JSONException {
        process();
    }
}
