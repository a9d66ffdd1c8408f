// Stand-in for the Hyphenate chat SDK class com.hyphenate.chat.EMChatManager.
// Here it is an in-process message store shared by every user of the process: a message from A to
// B is put in A's conversation "B" and in B's conversation "A", so B finds it on logging in.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
    /** user -> (peer -> conversation), for all users of this process. */
    private static final Map<String, Map<String, EMConversation>> store = new HashMap<>();

    /** The store is in memory and always loaded; there is nothing to read from disk. */
    public void loadAllConversations() {
    }

    /** The current user's conversations by peer, a copy; empty when nobody is logged in. */
    public Map<String, EMConversation> getAllConversations() {
        synchronized (store) {
            Map<String, EMConversation> own = store.get(EMClient.getInstance().currentUser);
            return own == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<>(own);
        }
    }

    public void sendMessage(EMMessage message) {
        synchronized (store) {
            conversation(message.getFrom(), message.getTo()).add(message);
            conversation(message.getTo(), message.getFrom()).add(message);
        }
    }

    private static EMConversation conversation(String user, String peer) {
        Map<String, EMConversation> own = store.get(user);
        if (own == null) {
            own = new LinkedHashMap<>();
            store.put(user, own);
        }
        EMConversation conversation = own.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            own.put(peer, conversation);
        }
        return conversation;
    }
}
