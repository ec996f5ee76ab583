/*
 * Callbacks for conference events, such as member and list changes, an ended conference, state
 * changes, errors and messages, mostly keyed by a conference tag.
 */
package com.ralreno.oncon.app.conf;

import java.util.List;

public interface ConfEventListener {

    void onMembersChanged(final String index, final String confTag,final List<ChatGroup> users);

    void onMemberChanged(final ConfInfo conf);

    void onConfListChanged(final List<ConfInfo> confs);

    void onConfEnded(final String confTag);

    void onConfStateChanged(String confTag,String state);

    void onConfError(final String confTag);

    void onConfMessage(String msg);

}
