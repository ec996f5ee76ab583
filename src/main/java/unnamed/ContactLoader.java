/*
 * Turns the account's chats and enterprise members into CurrentData entries. getCurrentData reads
 * the in-memory IM threads, sorts a copy with ChatComparator, and keeps only person-to-person and
 * group chats. loadContacts maps each member from MemberHelper to a P2P entry and returns null
 * when the member list is null.
 */
package unnamed;

import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.ChatComparator;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;

/**
 * The account's chat targets as CurrentData: the recent chats, and the enterprise contacts.
 */
public class ContactLoader {

    private final String account;

    public ContactLoader(String account) {
        this.account = account;
    }

    /** 最近会话(个人和群), 最近的在前 */
    public ArrayList<CurrentData> getCurrentData() {
        // Sorting a copy leaves the thread map itself untouched.
        ArrayList chats = new ArrayList(ImData.getInstance().getThreads().values());
        MessageUtils.sortSafely(chats, new ChatComparator());
        ArrayList<CurrentData> list = new ArrayList<CurrentData>();
        for (Object o : chats) {
            ChatConversation chat = (ChatConversation) o;
            // Other chat types are dropped. The session id becomes mobile, so for a group chat it
            // holds the group's session id.
            if (chat.getChatType() == ChatConversation.ChatType.P2P || chat.getChatType() == ChatConversation.ChatType.GROUP) {
                CurrentData d = new CurrentData();
                d.mType = chat.getChatType();
                d.mobile = chat.getSessionId();
                d.name = chat.getDisplayName();
                list.add(d);
            }
        }
        return list;
    }

    /** 企业通讯录中的联系人(姓名, 号码, 邮箱, 企业); 没有时为null */
    public ArrayList<CurrentData> loadContacts() {
        ArrayList<MemberData> members = new MemberHelper(account).getAllMembers();
        // A null member list stays null, so it can be told apart from an empty list.
        if (members == null) {
            return null;
        }
        ArrayList<CurrentData> list = new ArrayList<CurrentData>();
        for (MemberData m : members) {
            CurrentData d = new CurrentData();
            d.mType = ChatConversation.ChatType.P2P;
            d.name = m.name;
            d.mobile = m.mobile;
            d.email = m.email;
            d.enter_code = m.enter_code;
            list.add(d);
        }
        return list;
    }
}
