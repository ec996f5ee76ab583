package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessageFromTxt;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the chat messages that the server returned as text records (for example the notices
 * of a lucky packet just sent) and shows them in their conversations.
 */
public class TxtFileMessageTask implements Runnable {
    private final List<MessageForTxtFile> records;

    public TxtFileMessageTask(List<MessageForTxtFile> records) {
        this.records = records;
    }

    @Override
    public void run() {
        for (MessageForTxtFile record : records) {
            SIXmppMessage message = OnconIMMessageFromTxt.createSIXmppFromTxt(record);
            if (message == null) {
                continue;
            }
            boolean sent = message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE;
            MsgManager.getInstance().syncMsg(message, message.chatType, sent);
            ImData.getInstance().addMessage(sent ? message.to : message.from, message);
        }
        // the chats on screen show them, as after a message sync
        for (Object listener : new ArrayList<Object>(MyApplication.getInstance().getListeners("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG"))) {
            ((MessageSyncListener) listener).onMessageSync();
        }
    }
}
