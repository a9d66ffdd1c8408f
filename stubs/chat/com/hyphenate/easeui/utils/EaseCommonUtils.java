// Stand-in for the Hyphenate chat SDK (EaseUI) class com.hyphenate.easeui.utils.EaseCommonUtils.
// Here: only setUserInitialLetter, which sets the upper-case first letter (A-Z) of the user's nick,
// or "#" when the nick does not start with a Latin letter.
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseCommonUtils {
    public static void setUserInitialLetter(EaseUser user) {
        String nick = user.getNick();
        char first = nick == null || nick.isEmpty() ? '#' : Character.toUpperCase(nick.charAt(0));
        user.setInitialLetter(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
    }
}
