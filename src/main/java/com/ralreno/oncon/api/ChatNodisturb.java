/*
 * Holds one do-not-disturb setting for a single chat, a group or every chat, and builds the key it
 * is filed under. setChat writes the same type strings that genKey4Map uses, so getKey4Map on a
 * setting equals genKey4Map for the same id and type. setNodisturb and isNodisturb store and test
 * the flag as "1" or "0".
 */
package com.ralreno.oncon.api;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;

import org.json.JSONObject;

public class ChatNodisturb {
    public String username;
    public String chatId;
    public String chatType;
    public String startTime;
    public String endTime;
    public String optType;

    public ChatNodisturb() {
    }

    /**
     * Example: ("g1", GROUP) gives "g1|||groupchat". Any type other than P2P or GROUP ignores
     * chatId and gives "all|||all", the same key setChat produces for that case.
     */
    public static String genKey4Map(String chatId,
                                    SIXmppThreadInfo.Type chatType) {
        if (chatType == SIXmppThreadInfo.Type.P2P) {
            return StringUtils.nullToEmpty(chatId) + "|||" + "chat";
        } else if (chatType == SIXmppThreadInfo.Type.GROUP) {
            return StringUtils.nullToEmpty(chatId) + "|||" + "groupchat";
        } else {
            return "all|||all";
        }
    }

    public String getKey4Map() {
        return StringUtils.nullToEmpty(chatId) + "|||"
                + StringUtils.nullToEmpty(chatType);
    }

    public boolean isNodisturb() {
        // Only the exact string "1" counts; null, "0" or any other value reads as off.
        return "1".equals(optType);
    }

    public void parseFromJson(JSONObject jobj) {
        try {
            // Absent keys become empty strings rather than null. If a read throws, the error is
            // logged and fields set before it keep their new values.
            username = jobj.has("username") ? jobj.getString("username") : "";
            chatId = jobj.has("chatId") ? jobj.getString("chatId") : "";
            chatType = jobj.has("chatType") ? jobj.getString("chatType") : "";
            startTime = jobj.has("startTime") ? jobj.getString("startTime")
                    : "";
            endTime = jobj.has("endTime") ? jobj.getString("endTime") : "";

        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public void setChat(String id, SIXmppThreadInfo.Type type) {
        if (type == SIXmppThreadInfo.Type.P2P) {
            chatId = id;
            chatType = "chat";
        } else if (type == SIXmppThreadInfo.Type.GROUP) {
            chatId = id;
            chatType = "groupchat";

        } else {
            chatId = "all";
            chatType = "all";
        }
    }

    public void setNodisturb(boolean bNodisturb) {
        optType = bNodisturb ? "1" : "0";
    }
}
