// Stand-in for the Hyphenate chat SDK class com.hyphenate.chat.EMGroupManager.
// Here there are no groups (only one-to-one chats are stored), so there is nothing to load.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
