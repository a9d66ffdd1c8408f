/*
 * Keeps an in-memory cache of chat profiles keyed by username and converts between these profiles,
 * the app's User and Shop objects, message attributes, and the EaseUser objects used for display.
 * Profiles built from incoming messages or from a User are written through DbUtil and also placed
 * in the cache. A lookup that misses the cache asks DbUtil to load the user and returns null. The
 * attribute keys "avatar", "name", "nickName" and "shopName" are written by setMessageAttr and
 * read back by getChatUser(EMMessage).
 */
package com.telrizo.smt.utils;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.telrizo.smt.entity.ChatUser;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.User;

import java.util.HashMap;
import java.util.Map;

public class UserUtils {

    /**
     * Shared across the process and keyed by username, so a later profile for the same username
     * replaces the earlier one.
     */
    private static final Map<String, ChatUser> map = new HashMap<>();

    public static void add(ChatUser chatUser) {
        map.put(chatUser.getUsername(), chatUser);
    }

    /**
     * On a cache miss this calls DbUtil.loadChatUser and returns null, so callers must handle
     * null; the user is found here only once something has put it in the cache.
     */
    public static EaseUser getEaseUser(String username) {
        ChatUser chatUser = map.get(username);
        if (chatUser != null) {
            return getEaseUser(chatUser);
        }
        // 缓存中没有时从数据库加载
        DbUtil.loadChatUser(username);
        return null;
    }

    public static ChatUser getChatUser(String username) {
        return map.get(username);
    }

    public static EaseUser getEaseUser(ChatUser chatUser) {
        EaseUser user = new EaseUser(chatUser.getUsername());
        if (!TextUtils.isEmpty(chatUser.getAvatar())) {
            // The stored avatar is prefixed with HttpConfig.BASE_URL to form the display address;
            // an empty avatar leaves it unset.
            user.setAvatar(HttpConfig.BASE_URL + chatUser.getAvatar());
        }
        // Nickname precedence is shop name, then nick name, then real name, then username; e.g. an
        // empty shopName with nickName "Ann" gives "Ann".
        if (!TextUtils.isEmpty(chatUser.getShopName())) {
            user.setNick(chatUser.getShopName());
        } else if (!TextUtils.isEmpty(chatUser.getNickName())) {
            user.setNick(chatUser.getNickName());
        } else if (!TextUtils.isEmpty(chatUser.getName())) {
            user.setNick(chatUser.getName());
        } else {
            user.setNick(chatUser.getUsername());
        }
        EaseCommonUtils.setUserInitialLetter(user);
        return user;
    }

    public static ChatUser getChatUser(EMMessage message) {
        ChatUser chatUser = new ChatUser();

        // Missing attributes default to "", so the nickname fallback in getEaseUser passes over
        // them.
        chatUser.setAvatar(message.getStringAttribute("avatar", ""));
        chatUser.setName(message.getStringAttribute("name", ""));
        chatUser.setNickName(message.getStringAttribute("nickName", ""));
        chatUser.setShopName(message.getStringAttribute("shopName", ""));
        chatUser.setUsername(message.getFrom());

        // Each incoming message overwrites the stored and cached profile for its sender.
        DbUtil.saveOrUpdate(chatUser);
        map.put(chatUser.getUsername(), chatUser);
        return chatUser;
    }
    public static ChatUser getChatUser(User user,Shop shop) {
        ChatUser chatUser = new ChatUser();
        // With a null user nothing is saved or cached and an empty ChatUser is returned; null
        // fields of the user are left unset.
        if (user != null) {
            if (user.getAvatar() != null) {
                chatUser.setAvatar(user.getAvatar());
            }
            if (user.getName() != null) {
                chatUser.setName(user.getName());
            }
            if (user.getNickName() != null) {
                chatUser.setNickName(user.getNickName());
            }
            if (user.getUsername() != null) {
                chatUser.setUsername(user.getUsername());
            }
            if (shop != null&& !TextUtils.isEmpty(shop.getName())) {
                chatUser.setShopName(shop.getName());
            }
            DbUtil.saveOrUpdate(chatUser);
            map.put(chatUser.getUsername(), chatUser);
        }
        return chatUser;
    }

    public static void setMessageAttr(EMMessage message,ChatUser chat) {
        // These keys must match the ones read back in getChatUser(EMMessage).
        message.setAttribute("avatar", chat.getAvatar());
        message.setAttribute("name", chat.getName());
        message.setAttribute("nickName", chat.getNickName());
        message.setAttribute("shopName", chat.getShopName());
    }

    public static void setMessageAttr(EMMessage message,User user,Shop shop) {
        message.setAttribute("avatar", user.getAvatar());
        message.setAttribute("name", user.getName());
        message.setAttribute("nickName", user.getNickName());
        // shopName is written only when the shop has a name; otherwise receivers read "" for it.
        if (shop != null && shop.getName()!=null) {
            message.setAttribute("shopName", shop.getName());
        }
    }

    public static void setMessageAttr(EMMessage message,User user) {
        // No shopName is sent, so a receiver's nickname falls back to nickName, name or username.
        message.setAttribute("avatar", user.getAvatar());
        message.setAttribute("name", user.getName());
        message.setAttribute("nickName", user.getNickName());
    }
}
