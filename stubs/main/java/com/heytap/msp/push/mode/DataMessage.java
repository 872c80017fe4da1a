// Stand-in for the HeyTap (OPPO) push SDK (not served): a pass-through data message, built by the
// stand-in callback services from the extras of the intent that started them.
package com.heytap.msp.push.mode;

public class DataMessage {

    private String messageID;
    private String title;
    private String content;

    public DataMessage(String messageID, String title, String content) {
        this.messageID = messageID;
        this.title = title;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "DataMessage{messageID=" + messageID + ", title=" + title + ", content=" + content + "}";
    }
}
