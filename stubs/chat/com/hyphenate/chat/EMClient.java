// Stand-in for the Hyphenate chat SDK class com.hyphenate.chat.EMClient.
// Here there is no chat server: login succeeds for any non-empty user name and password and
// remembers that user as the current one, for whom EMChatManager keeps the in-process store.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    /** The logged-in user, or null. */
    volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(1, "user name or password is empty");
            return;
        }
        currentUser = username;
        callback.onSuccess();
    }

    /** unbindToken is about push tokens, which there are none of here. */
    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
