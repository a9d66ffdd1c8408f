/*
 * Adapts the raw-bytes callback of the async HTTP client into one that gets the body already
 * parsed as a fastjson JSONObject. Subclasses override onSuccess(int, Header[], JSONObject), which
 * the byte callback calls after decoding with the handler's charset. Failures are only logged
 * unless onFailure is overridden.
 */
package com.telrizo.smt.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * 解析服务器返回的json，交给onSuccess(int, Header[], JSONObject)
 */
public class JsonHandler extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String body;
        try {
            // A null body is decoded as an empty string.
            body = new String(responseBody == null ? new byte[0] : responseBody, getCharset());
        } catch (UnsupportedEncodingException e) {
            body = new String(responseBody);
        }
        // The body must be a JSON object, and parse errors are not caught in this method.
        onSuccess(statusCode, headers, JSON.parseObject(body));
    }

    /**
     * 请求成功，res为解析后的json
     */
    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
    }

    public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.w("JsonHandler", "request failed: " + statusCode, error);
    }

    /**
     * 设置标签，HttpConfig.cancelReqTag(tag)可以取消请求
     */
    public JsonHandler setCancelTag(Object tag) {
        setTag(tag);
        // Returns this so the call can be chained where the handler is created.
        return this;
    }
}
