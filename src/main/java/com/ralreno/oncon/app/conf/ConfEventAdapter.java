/*
 * Gives every ConfEventListener callback an empty body, so a subclass overrides only the events it
 * needs; each of the seven methods does nothing and returns.
 */
package com.ralreno.oncon.app.conf;

import java.util.List;

public class ConfEventAdapter implements ConfEventListener {
    @Override
    public void onConfError(String confTag) {

    }

    @Override
    public void onMembersChanged(String index, String confTag, List<ChatGroup> users) {

    }

    @Override
    public void onConfListChanged(List<ConfInfo> confs) {

    }

    @Override
    public void onConfEnded(String confTag) {

    }

    @Override
    public void onConfStateChanged(String confTag, String state) {

    }

    @Override
    public void onMemberChanged(ConfInfo conf) {

    }

    @Override
    public void onConfMessage(String msg) {

    }

}
