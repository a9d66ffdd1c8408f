// Stand-in for the Hyphenate chat SDK interface com.hyphenate.EMCallBack.
// Here: the callback EMClient.login calls when the (local) login is done.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
