// Stand-in for the Xiaomi MiPush SDK (not served): the result of a command (register) that the
// stand-in MiPushClient hands to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final long resultCode;
    private final String reason;
    private final List<String> commandArguments;

    MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.commandArguments = commandArguments;
    }

    public String getCommand() {
        return command;
    }

    /** 0 when the command succeeded. */
    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    /** For register: the reg id. */
    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
