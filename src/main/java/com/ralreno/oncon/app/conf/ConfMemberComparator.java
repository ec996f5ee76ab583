/*
 * Orders conference members for display by a fixed chain of tests: the current user first, then
 * online members, then specially flagged ones when flagged is set, then the chairman, then a host,
 * and finally an online speaker with a microphone. Each later test runs only when every earlier
 * one ties. Any exception during a comparison is logged and the pair is treated as equal.
 */
package com.ralreno.oncon.app.conf;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;

import java.util.Comparator;

import unnamed.UserSession;

public class ConfMemberComparator implements Comparator<ChatGroup> {

    ConfInfo conf;
    ExtendedGroupInfo imData;
    boolean flagged = false;

    public ConfMemberComparator(ConfInfo conf, ExtendedGroupInfo imData, boolean flagged) {
        this.conf = conf;
        this.imData = imData;
        this.flagged = flagged;
    }


    public ConfMemberComparator(ConfInfo conf, ExtendedGroupInfo imData) {
        this.conf = conf;
        this.imData = imData;
    }

    @Override
    public int compare(ChatGroup a, ChatGroup b) {
        try {
            // 自己是第一名
            if (UserSession.getInstance().getUsername().equals(a.memberId)) {
                return -1;
            }
            if (UserSession.getInstance().getUsername().equals(b.memberId)) {
                return 1;
            }
            // 在线是次重要的
            int ret = compareOnline(a, b);
            if (0 != ret) {
                return ret;
            }
            // 特别关注
            if (flagged) {
                ret = compareSpecial(a, b);
                if (0 != ret) {
                    return ret;
                }
            }
            // 主席
            ret = compareChairman(a, b);
            if (0 != ret) {
                return ret;
            }
            // 主持人
            ret = compareHost(a, b);
            if (0 != ret) {
                return ret;
            }
            // 发言人
            ret = compareSpeaker(a, b);
            if (0 != ret) {
                return ret;
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        // 相等的
        return 0;
    }

    // 好友排在前面
    public int compareFriend(ChatGroup a, ChatGroup b) {
        // Without group data every pair ties; otherwise a member for whom imData.isOwner is true
        // comes before one for whom it is false.
        if (null == imData) {
            return 0;
        }
        boolean friendA = imData.isOwner(a.memberId);
        boolean friendB = imData.isOwner(b.memberId);
        if (friendA) {
            if (!friendB) {
                return -1;
            }
        } else {
            if (friendB) {
                return 1;
            }
        }
        return 0;
    }

    // 在线的排在前面
    public int compareOnline(ChatGroup a, ChatGroup b) {
        // Returns -1, 1 or 0 so online sorts before offline and two members in the same state tie.
        boolean onA = a.isOnline();
        boolean onB = b.isOnline();
        if (onA) {
            if (!onB) {
                return -1;
            }
        } else {
            if (onB) {
                return 1;
            }
        }
        return 0;
    }

    // 特别关注的排在前面
    public int compareSpecial(ChatGroup a, ChatGroup b) {
        // Same pattern as compareOnline, using conf.isSpecial, and it needs conf to be non-null.
        boolean specialA = conf.isSpecial(a.memberId);
        boolean specialB = conf.isSpecial(b.memberId);
        if (specialA) {
            if (!specialB) {
                return -1;
            }
        } else {
            if (specialB) {
                return 1;
            }
        }
        return 0;
    }


    // 主持人排在前面
    public int compareHost(ChatGroup a, ChatGroup b) {
        // A host comes before a non-host. Two hosts tie.
        if (conf.isHost(a.memberId) && !conf.isHost(b.memberId)) {
            return -1;
        }
        if (conf.isHost(b.memberId) && !conf.isHost(a.memberId)) {
            return 1;
        }
        return 0;
    }

    // 主席排在前面
    public int compareRole(ChatGroup a, ChatGroup b) {
        // 主席
        boolean chairA = conf.isChairman(a);
        // Passes the whole member to conf.isChairman, unlike compareChairman, which matches the id
        // against chairmanId.
        boolean chairB = conf.isChairman(b);
        if (chairA) {
            if (!chairB) {
                return -1;
            }
        } else {
            if (chairB) {
                return 1;
            }
        }
        return 0;

    }


    // 是否是主席
    public int compareChairman(ChatGroup a, ChatGroup b) {
        // At most one id can equal chairmanId, and a is checked first; a null memberId throws, and
        // compare then returns 0.
        if (conf.hasChairman()) {
            if (a.memberId.equals(conf.chairmanId)) {
                return -1;
            }
            if (b.memberId.equals(conf.chairmanId)) {
                return 1;
            }
        }
        return 0;
    }

    // 在线且有麦克风的发言人排在前面
    public int compareSpeaker(ChatGroup a, ChatGroup b) {
        int flagA = 0, flagB = 0;
        // A member scores 1 only when all three hold; for example, an offline speaker scores 0 and
        // ties with a non-speaker.
        flagA = conf.isSpeaker(a.memberId) && a.isOnline() && a.hasMic() ? 1 : 0;
        flagB = conf.isSpeaker(b.memberId) && b.isOnline() && b.hasMic() ? 1 : 0;
        if (flagA == 1 && flagB == 0) {
            return -1;
        }
        if (flagB == 1 && flagA == 0) {
            return 1;
        }
        return 0;
    }
}
