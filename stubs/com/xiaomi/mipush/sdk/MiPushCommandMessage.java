// Stand-in for Xiaomi Mi push's command result (set by the sender of the broadcast).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private String command;
    private List<String> commandArguments;
    private long resultCode = -1;

    public String getCommand() { return command; }

    public void setCommand(String command) { this.command = command; }

    public List<String> getCommandArguments() { return commandArguments; }

    public void setCommandArguments(List<String> commandArguments) { this.commandArguments = commandArguments; }

    public long getResultCode() { return resultCode; }

    public void setResultCode(long resultCode) { this.resultCode = resultCode; }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + commandArguments + ", resultCode=" + resultCode + "}";
    }
}
