package unnamed;

import android.content.Context;

import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.ZipUtil;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导入同步下来的聊天记录: the zip that the server packs for a message sync (m1_sync_p2p_msgs,
 * m1_sync_all_msgs) is unpacked beside itself; each file in it holds a JSON array of messages with
 * the fields of a pushed message (msgFrom, msgTo, msgId, msgContent, msgType, delay). The messages
 * go into the local message store (known ones are skipped there); the callback gets the latest
 * message of each chat, keyed by thread id. The P2P scope takes only one-to-one messages.
 */
public class SyncTask {

    public enum SyncScope {
        P2P, ALL
    }

    public interface SyncCallback {
        void onFailure();

        /** The import thread was interrupted. */
        void onCancel();

        void onSuccess(HashMap<String, SIXmppMessage> messageHashMap);
    }

    private final Context context;
    private final SyncCallback callback;

    public SyncTask(Context context, SyncCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Runs on the calling thread. */
    public void importMessages(File zipFile, SyncScope scope) {
        File dir = new File(zipFile.getAbsolutePath() + "_files");
        FileUtils.deleteDir(dir);
        try {
            if (!ZipUtil.unzip(zipFile.getAbsolutePath(), dir.getAbsolutePath())) {
                callback.onFailure();
                return;
            }
            String username = UserSession.getInstance().getUsername();
            SIXmppHistoryManager history = new SIXmppHistoryManager(context, username);
            HashMap<String, SIXmppMessage> latest = new HashMap<String, SIXmppMessage>();
            File[] files = FileUtils.listFiles(dir);
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].isFile()) {
                    continue;
                }
                JSONArray records = new JSONArray(new String(FileUtils.readBytes(files[i].getAbsolutePath()), "UTF-8"));
                for (int j = 0; j < records.length(); j++) {
                    if (Thread.currentThread().isInterrupted()) {
                        callback.onCancel();
                        return;
                    }
                    SIXmppMessage message = parse(records.getJSONObject(j), username);
                    if (message == null
                            || (scope == SyncScope.P2P && message.chatType == SIXmppThreadInfo.Type.GROUP)) {
                        continue;
                    }
                    history.addMessage(message.threadId, message.threadId, message, message.chatType);
                    SIXmppMessage last = latest.get(message.threadId);
                    if (last == null || last.time <= message.time) {
                        latest.put(message.threadId, message);
                    }
                }
            }
            callback.onSuccess(latest);
        } catch (Exception e) {
            Log.error(e);
            callback.onFailure();
        } finally {
            FileUtils.deleteDir(dir);
        }
    }

    /** One record as a message of the chat it belongs to; a message from username counts as sent. */
    private static SIXmppMessage parse(JSONObject record, String username) throws Exception {
        String from = record.getString("msgFrom");
        String to = record.optString("msgTo");
        boolean isGroupChat = "groupchat".equalsIgnoreCase(record.optString("msgType"));
        Message msg = new Message();
        msg.setFrom(from);
        msg.setTo(to.length() == 0 ? from : to);
        msg.setStanzaId(record.getString("msgId"));
        msg.setBody(record.getString("msgContent"));
        msg.setType(isGroupChat ? Message.Type.groupchat : Message.Type.chat);
        SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg,
                SIXmppMessage.SourceType.RECEIVE_MESSAGE, isGroupChat, true);
        if (message == null) {
            return null;
        }
        if (message.from.equals(username)) {
            message.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
            message.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
            if (!isGroupChat) {
                message.threadId = message.to;
            }
        }
        String delay = record.optString("delay");
        if (delay.length() == 0) {
            message.time = System.currentTimeMillis();
        } else if (delay.toUpperCase().contains("T")) {
            message.time = IsoDateParser.parse(delay).getTime();
        } else {
            message.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(delay).getTime();
        }
        return message;
    }
}
