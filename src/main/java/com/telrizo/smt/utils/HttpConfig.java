/*
 * Wraps one shared asynchronous HTTP client so the rest of the app can send GET and POST requests
 * to the backend by endpoint path. The string constants name endpoint paths. Most request methods
 * join a path to BASE_URL through getAbsoluteUrl unless the caller already passes a URL starting
 * with "http". Each one then sets the X-Requested-With header on the shared client and hands the
 * request to the library with the caller's Context and response handler. No method waits or
 * returns a result; responses arrive later on the handler, and pending requests can be cancelled
 * as a group by Context or by handler tag.
 */
package com.telrizo.smt.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 对http请求进行相应的封装
 */
public class HttpConfig {
    /**
     * Tag passed to the library logger for request traces.
     */
    private static final String LOG_TAG = "HttpConfig";

    /** The server; the system property smt.base points the app at another one (e.g. the stand-in server). */
    public final static String BASE = System.getProperty("smt.base", "http://api.appserver.example");
    /**
     * Every relative path is appended to this, so "/api/login" becomes BASE + "/smt/api/login".
     * BASE is read once when the class loads, so the system property must be set before then.
     */
    public final static String BASE_URL = BASE + "/smt";
    /** The AMap web API; the system property smt.amap points it elsewhere. */
    public final static String AMAP = System.getProperty("smt.amap", "http://restapi.amap.com");
    /**
     * The endpoint paths below are relative and must be joined to BASE_URL. This first one is not
     * final, so it can be reassigned at run time; the rest are constants.
     */
    public static String loginWx = "/api/loginWx";
    public final static String login = "/api/login";
    public final static String loginQQ = "/api/loginQQ";
    public final static String register = "/api/register";
    public final static String sendMsg = "/api/sendMsg";
    public final static String verMsg = "/api/verMsg";
    public final static String checkUsername = "/api/checkUsername";
    public final static String forgetPwd = "/api/forgetPwd";
    public final static String resetPwd = "/api/resetPwd";
    public final static String getUser = "/api/getUser";
    public final static String saveUser = "/api/saveUser";
    public final static String modifyPwd = "/api/modifyPwd";
    public final static String modifyUserInfo = "/api/modifyUserInfo";
    public final static String logout = "/api/logout";
    public final static String getSign = "/api/getSign";
    public final static String sign = "/api/sign";
    public final static String userTree = "/api/userTree";
    public final static String uploadFiles = "/api/uploadFiles";
    public final static String userUpdate = "/api/userUpdate";
    public final static String modifyMobile = "/api/modifyMobile";
    public final static String modifyMobileNext = "/api/modifyMobileNext";
    public final static String checkVersion = "/api/checkVersion";
    public final static String scoreStatistics = "/api/scoreStatistics";
    public final static String scoreRecord = "/api/scoreRecord";
    public final static String firstRecharge = "/api/firstRecharge";
    public final static String recommendUser = "/api/recommendUser";
    public final static String recharge = "/api/recharge";
    public final static String idCard = "/api/idCard";
    public final static String userAttr = "/api/userAttr";
    public final static String company = "/api/company";
    public final static String appointment = "/api/appointment";
    public final static String appointmentList = "/api/appointmentList";
    public final static String displaySign = "/api/displaySign";
    public final static String shopAttr = "/api/shopAttr";
    public final static String salesperson = "/api/salesperson";
    public final static String toShop = "/api/toShop";
    public final static String memToShop = "/api/memToShop";
    public final static String getShopModifyInfo = "/api/getShopModifyInfo";
    public final static String guideVideo = "/api/guideVideo";
    public final static String lastCash = "/api/lastCash";
    public final static String cashRecord = "/api/cashRecord";
    public final static String updateCfg = "/api/updateCfg";
    public final static String downLoadApp = "/api/downLoadApp";
    public final static String saveBenefit = "/api/saveBenefit";
    public final static String saveRecruit = "/api/saveRecruit";
    public final static String cash = "/api/cash";
    public final static String vip = "/api/vip";
    public final static String saveShopInfo = "/api/saveShop";
    public final static String hotVideo = "/api/hotVideo";
    public final static String saveShopVideo = "/api/saveShopVideo";
    public final static String getShop = "/api/getShop";
    public final static String getUserInfoComplate = "/api/getUserInfoComplate";
    public final static String bindAccount = "/api/bindAccount";
    public final static String unBindAccount = "/api/unBindAccount";
    public final static String shopTypes = "/api/shopTypes";
    public final static String saveAvatar = "/api/avatar";
    public final static String loadChatUser = "/api/loadChatUser";
    public final static String shopAllTypes = "/api/shopAllTypes";
    public final static String saveRegno = "/api/saveRegno";
    public final static String contactSave = "/api/contactSave";
    public final static String saveVideo = "/api/saveVideo";
    public final static String noRreadMsgCount = "/api/noRreadMsgCount";
    public final static String readMessage = "/api/readMessage";
    public final static String help = "/api/help";
    public final static String helpDetail = "/api/helpDetail";
    public final static String message = "/api/message";
    public final static String delMessage = "/api/delMessage";
    public final static String readMessageAll = "/api/readMessageAll";
    public final static String delNotice = "/api/delNotice";
    public final static String readNoticeAll = "/api/readNoticeAll";
    public final static String readNotice = "/api/readNotice";
    public final static String notice = "/api/notice";
    public final static String uploadFile = "/api/uploadFile";
    public final static String nearService = "/api/nearService";
    public final static String seeMeVideo = "/api/seeMeVideo";
    public final static String seeMeVideoDetail = "/api/seeMeVideoDetail";
    public final static String videoFee = "/api/videoFee";
    public final static String favorite = "/api/favorite";
    public final static String recommendService = "/api/recommendService";
    public final static String isUpdate = "/api/isUpdate";
    public final static String favoriteList = "/api/favoriteList";
    public final static String recommendShop = "/api/recommendShop";
    public final static String searchService = "/api/searchService";
    public final static String uploadVideo = "/api/uploadVideo";
    public final static String indexAd = "/api/indexAd";
    public final static String browse = "/api/browse";
    public final static String todayBrower = "/api/todayBrower";
    public final static String evaluate = "/api/evaluate";
    public final static String todayStatistics = "/api/todayStatistics";
    /**
     * These two sit under /app rather than /api but are still relative to BASE_URL.
     */
    public final static String error = "/app/errorUp";
    public final static String appInfo = "/app/appInfo";
    public final static String cancelOrder = "/api/cancelOrder";
    /**
     * Already absolute, so use it only with the overloads that leave URLs starting with "http"
     * untouched; the get overload taking RequestParams would put BASE_URL in front a second time.
     */
    public final static String fwtk = BASE_URL + "/api/fwxy";
    public final static String upgradeNotes = "/api/sys/upgradeNotes";

    /**
     * One client serves every request method, so the timeout and headers set on it apply to all
     * requests, and cancellation can find requests by Context or tag.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Runs once at class load and gives every request a 10 second timeout.
        client.setTimeout(10000);
    }

    /**
     * 执行http get请求
     *
     * @param url             请求url
     * @param params          请求参数
     * @param responseHandler 请求回调
     */
    public static void get(Context context, String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        // Logs only when MyApplication.debug is on.
        if (MyApplication.debug)
            AsyncHttpClient.log.w(LOG_TAG, "请求URL:" + getAbsoluteUrl(url) + " 参数：" + params);
        // Set on the shared client rather than on this request, so it stays in place for every
        // later call.
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        // Unlike the other request methods, this overload always prefixes BASE_URL, so url must be
        // a relative path such as "/api/getUser".
        client.get(context, getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Sends params as a raw JSON body instead of form fields. params must not be null, because its
     * toString() output is what gets encoded, and a url starting with "http" is used as given.
     */
    public static void postJson(Context context, String url, JSONObject params,
                                AsyncHttpResponseHandler responseHandler) {
        if (MyApplication.debug)
            AsyncHttpClient.log.w(LOG_TAG, "请求URL:" + getAbsoluteUrl(url) + " 参数：" + params);
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        ByteArrayEntity entity = null;
        try {
            // Java always supports UTF-8, so the catch below is not expected to run; the bytes are
            // exactly the fastjson serialisation.
            entity = new ByteArrayEntity(params.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Absolute URLs such as fwtk pass through unchanged, while relative ones get BASE_URL in
        // front.
        client.post(context, url.startsWith("http") ? url : getAbsoluteUrl(url), entity, "application/json",
                responseHandler);
    }

    /**
     * 执行http post请求
     *
     * @param url             请求url
     * @param params          请求参数
     * @param responseHandler 请求回调
     */
    public static void post(Context context, String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        // The logged URL uses the same "http" test as the request below, so the log shows where
        // the request actually goes.
        if (MyApplication.debug) {
            AsyncHttpClient.log.w(LOG_TAG, "请求URL:"
                    + (url.startsWith("http") ? url : getAbsoluteUrl(url))
                    + " 参数：" + params);
        }
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        // The library sends a multipart body when the params hold files and a URL-encoded form
        // otherwise.
        client.post(context, (url.startsWith("http") ? url : getAbsoluteUrl(url)),
                params, responseHandler);
    }

    /**
     * 执行http get 请求
     *
     * @param url             请求url
     * @param responseHandler 请求回调
     */
    public static void get(Context context, String url,
                           AsyncHttpResponseHandler responseHandler) {
        // This overload writes its log whether or not MyApplication.debug is on.
        AsyncHttpClient.log.w(LOG_TAG, "请求URL:" + getAbsoluteUrl(url));
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        // An empty RequestParams adds no query string, so the URL is requested as given.
        client.get(context, url.startsWith("http") ? url : getAbsoluteUrl(url), new RequestParams(),
                responseHandler);
    }

    /**
     * 执行http post 请求
     *
     * @param url             请求url
     * @param responseHandler 请求回调
     */
    public static void post(Context context, String url,
                            AsyncHttpResponseHandler responseHandler) {
        if (MyApplication.debug)
            AsyncHttpClient.log.w(LOG_TAG, "请求URL:" + getAbsoluteUrl(url));
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        // No form fields are sent, so the endpoint receives only the URL.
        client.post(context, url.startsWith("http") ? url : getAbsoluteUrl(url), new RequestParams(),
                responseHandler);
    }

    /**
     * 执行http get请求
     *
     * @param url             请求url
     * @param params          请求参数
     * @param responseHandler 请求回调
     */
    public static void get(Context context, String url,
                           HashMap<String, String> params,
                           AsyncHttpResponseHandler responseHandler) {
        if (MyApplication.debug)
            AsyncHttpClient.log.w(LOG_TAG, "请求URL:" + getAbsoluteUrl(url) + " 参数：" + params);
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        // Each map entry becomes a query parameter. For example, {id=5} on "/api/getShop" requests
        // BASE_URL + "/api/getShop?id=5".
        client.get(context, url.startsWith("http") ? url : getAbsoluteUrl(url), new RequestParams(params),
                responseHandler);
    }

    /**
     * 执行http post请求
     *
     * @param url             请求url
     * @param params          请求参数
     * @param responseHandler 请求回调
     */
    public static void post(Context context, String url,
                            HashMap<String, String> params,
                            AsyncHttpResponseHandler responseHandler) {
        if (MyApplication.debug)
            AsyncHttpClient.log.w(LOG_TAG, "请求URL:" + getAbsoluteUrl(url) + " 参数：" + params);
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        // The same map entries go in the request body as a form instead of the query string.
        client.post(context, url.startsWith("http") ? url : getAbsoluteUrl(url),
                new RequestParams(params), responseHandler);
    }

    /**
     * 取消请求(context)
     *
     * @param context
     */
    public static void cancelReq(Context context) {
        // Cancels every request started with this Context and interrupts ones already in progress
        // (the true argument); requests made with other Contexts are unaffected.
        client.cancelRequests(context, true);
    }

    /**
     * 取消请求(tag)
     *
     * @param mapTag
     */
    public static void cancelReqTag(Object mapTag) {
        // Matches the tag set on each request's response handler, so a caller can cancel a chosen
        // subset of requests regardless of their Context.
        client.cancelRequestsByTAG(mapTag, true);
    }

    /**
     * Plain concatenation with no slash handling, so a path must start with "/" as every relative
     * constant here does, or the host part and path run together.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        // In debug builds this prints the full URL to standard output on every call, including the
        // calls made only for logging.
        if (MyApplication.debug)
            System.out.println("==========================================================="
                    + BASE_URL + relativeUrl);
        return BASE_URL + relativeUrl;
    }
}
