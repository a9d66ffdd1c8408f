// Stand-in for the Hyphenate chat SDK class com.hyphenate.chat.EMMessage.
// Here: a message from the current user with a text body (or, for image and video messages, the
// file path), a send time and string attributes; EMChatManager.sendMessage stores it.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO }

    private final Type type;
    private final String body;
    private final String from;
    private final String to;
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, String> attributes = new HashMap<>();

    private EMMessage(Type type, String body, String to) {
        this.type = type;
        this.body = body;
        this.from = EMClient.getInstance().currentUser;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, content, username);
    }

    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
        return new EMMessage(Type.IMAGE, filePath, username);
    }

    /** thumbPath and timeLength (milliseconds) are not kept: nothing shows a video message's thumbnail. */
    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String username) {
        return new EMMessage(Type.VIDEO, videoPath, username);
    }

    public Type getType() {
        return type;
    }

    /** The text of a text message, the file path of an image or video message. */
    public String getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value != null ? value : defaultValue;
    }
}
