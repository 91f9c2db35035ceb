package com.velnotro.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velnotro.net.response.ApiClient;
import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;

public class AccountSdk {

    public static String baseUrl = "https://api.acme.example";
    /** Facebook Graph API, asked for the player's ids_for_business. */
    public static String graphUrl = "https://graph.facebook.com";
    /** Customer-service record service (AddCrm). */
    public static String crmUrl = "https://www.acme.example/service/ws/AddCrm/service3.asmx/AddCrm";

    public static String clientId;
    public static String clientSecret;
    private static boolean debugEnabled = false;

    /**
     * 取得版本號 (YYYYMMDD)
     *
     * @return 版本號
     */
    public static String getVersion() {
        return "20150717";
    }

    /**
     * 取得會員服務條款 (rules) 頁面的 URL
     *
     * @return 服務條款 URL
     */
    public static String getRulesUrl() {
        return "https://my.acme.example/registry/rules.html";
    }

    /**
     * 取得會員條款 (law) 頁面的 URL
     *
     * @return law 頁面 URL
     */
    public static String getLawUrl() {
        return "https://my.acme.example/registry/law.html";
    }

    /**
     * 初始化 SDK
     *
     * @param id   SDK ID
     * @param secret SDK 密碼
     */
    public static void initSdk(String id, String secret) {
        log("initSDK");
        clientId = id;
        clientSecret = secret;
    }

    /**
     * 開啟 Debug 模式
     */
    public static void enableDebug() {
        debugEnabled = true;
    }

    /**
     * 關閉 Debug 模式
     */
    public static void disableDebug() {
        debugEnabled = false;
    }

    public static void log(String msg) {
        if (debugEnabled) {
            Log.d("AcmeSDK", msg);
            ApiClient.writeLogFile(msg);
        }
    }

    public static void logParams(ArrayList params) {
        if (debugEnabled) {
            String res = "";
            Iterator iterator = params.iterator();
            while (iterator.hasNext()) {
                NameValuePair obj = (NameValuePair) iterator.next();
                if (res.equals("")) {
                    res = obj.getName() + "=" + obj.getValue();
                } else {
                    res = res + "&" + obj.getName() + "=" + obj.getValue();
                }
            }
            log(res);
        }
    }

    /**
     * 快速註冊：先取得伺服器時間，再以簽章取得無註冊碼 id 及令牌
     *
     * @param context application context
     * @param callback 回應值物件
     */
    public static void getEasyRegisterUserInfo(Context context, ResponseCallbacks.LoginResultCallback callback) {
        if (isInitialized()) {
            log("getEasyRegisterUserInfo");
            if (isNetworkAvailable(context)) {
                getServerTime(new EasyRegisterCallback(callback, context));
            } else if (callback != null) {
                callback.onResult(noNetworkResult());
            }
        }
    }

    /**
     * 此功能用於綁定快速註冊用戶 id 與 access token
     *
     * @param context application context
     * @param noregid noreg_id
     * @param access_token access token
     * @param callback 回應值物件
     */
    public static void bindEasyRegisterUserInfo(Context context, String noregid, String access_token,ResponseCallbacks.RequestListener callback ) {
        if (isInitialized()) {
            log("bindEasyRegisterUserInfo");
            if (isNetworkAvailable(context)) {
                ApiClient.bindNoregId(noregid,access_token,callback);
            } else if (callback != null) {
                callback.failure(noNetworkResult());
            }
        }
    }
    /**
     * 快速註冊登入：先取得伺服器時間，再以 noregid 及 access token 登入
     *
     * @param context application context
     * @param noregid 呼叫 getEasyRegisterUserInfo 時取得的 noregid
     * @param access_token access token
     * @param callback 回應值物件
     */
    public static void easyRegisterVerifyAccessToken(Context context, String noregid, String access_token, ResponseCallbacks.LoginResultCallback callback) {
        if (isInitialized()) {
            log("easyRegisterVerifyAccessToken");
            if (isNetworkAvailable(context)) {
                getServerTime(new EasyRegisterVerifyCallback(callback,noregid,context,access_token));
            } else if (callback != null) {
                callback.onResult(noNetworkResult());
            }
        }
    }

    /**
     * verify access token
     *
     * @param context application context
     * @param accessToken access token
     * @param callback 回應值物件
     */
    public static void verifyAccessToken(Context context, String accessToken, ResponseCallbacks.LoginResultCallback callback) {
        if (isInitialized()) {
            log("verifyAccessToken");
            if (isNetworkAvailable(context)) {
                ApiClient.verifyAccessToken(accessToken,callback);
            } else if (callback != null) {
                callback.onResult(noNetworkResult());
            }
        }
    }

    /**
     * Check if the account or email can be registered
     *
     * @param context application context
     * @param account account, or email address
     * @param callback 回應值物件
     */
    public static void checkAccount(Context context, String account, ResponseCallbacks.RequestListener callback) {
        if (isInitialized()) {
            log("checkAccount");
            if (isNetworkAvailable(context)) {
                ApiClient.checkAccount(account, callback);
            } else if (callback != null) {
                callback.failure(noNetworkResult());
            }
        }
    }

    /**
     * 發送註冊用的手機簡訊認證碼
     *
     * @param context application context
     * @param account 註冊帳號。可使用手機號碼或 Email
     * @param countryCode 國碼（手機號碼專用）
     * @param callback 回應值物件
     */
    public static void sendRegisterSms(Context context, String account, String countryCode, ResponseCallbacks.RequestListener callback) {
        if (isInitialized()) {
            log("sendRegisterSms");
            if (isNetworkAvailable(context)) {
                ApiClient.sendRegisterSms(account, countryCode, callback);
            } else if (callback != null) {
                callback.failure(noNetworkResult());
            }
        }
    }

    /**
     * 以帳號及密碼登入
     *
     * @param context application context
     * @param account 帳號。可使用手機號碼或 Email
     * @param password 密碼
     * @param callback 回應值物件
     */
    public static void accountLogin(Context context, String account, String password, ResponseCallbacks.LoginResultCallback callback) {
        if (isInitialized()) {
            log("acmeLogin");
            if (isNetworkAvailable(context)) {
                ApiClient.login(account, password, callback);
            } else if (callback != null) {
                callback.onResult(noNetworkResult());
            }
        }
    }

    /**
     * 以簡訊認證碼註冊會員帳號
     *
     * @param context application context
     * @param account 註冊帳號。可使用手機號碼或 Email
     * @param countryCode 國碼（手機號碼專用）
     * @param smsAuth 手機簡訊認證碼
     * @param password 密碼
     * @param callback 回應值物件
     */
    public static void registerAccount(Context context, String account, String countryCode, String smsAuth, String password, ResponseCallbacks.RequestListener callback) {
        if (isInitialized()) {
            log("registerAcmeAccount");
            if (isNetworkAvailable(context)) {
                ApiClient.registerSms(account, countryCode, smsAuth, password, callback);
            } else if (callback != null) {
                callback.failure(noNetworkResult());
            }
        }
    }

    /**
     * Facebook 登入：先查詢 Facebook 的 ids_for_business，再以取得的 id 登入
     *
     * @param context application context
     * @param uid Facebook user id
     * @param accessToken Facebook access token
     * @param callback 回應值物件
     */
    public static void facebookLogin(final Context context, final String uid, final String accessToken, final ResponseCallbacks.LoginResultCallback callback) {
        if (isInitialized()) {
            log("facebookLogin");
            if (isNetworkAvailable(context)) {
                ApiClient.requestFacebookBusinessIds(uid, accessToken, new FacebookLoginCallback(context,callback));
            } else if (callback != null) {
                callback.onResult(noNetworkResult());
            }
        }
    }

    /**
     * 上傳交易記錄，支付方式固定為 android
     *
     * @param context application context
     * @param accessToken access token
     * @param itemId 遊戲幣代碼
     * @param title 遊戲幣代碼名稱
     * @param price 儲值金額
     * @param transactionId 交易編號
     * @param created 交易日期
     * @param uid 會員流水號
     * @param message 訊息
     * @param testing 測試標記
     * @param serverId 玩家操作的伺服器代碼
     * @param callback 回應值物件
     */
    public static void transactionLog(final Context context, final String accessToken, final String itemId, final String title, final String price, final String transactionId, final String created, final String uid, final String message, final String testing, final String serverId, final ResponseCallbacks.RequestListener callback) {
        if (isInitialized()) {
            log("transactionLog");
            if (isNetworkAvailable(context)) {
                ApiClient.storePayLog(accessToken,"android",itemId,title,price,transactionId,created,uid,clientId,message,testing,serverId,callback);
            }
            else if (callback != null) {
                callback.failure(noNetworkResult());
            }
        }
    }

    static void facebookLoginByBusinessIds(Context context, String uid, String appId, ResponseCallbacks.LoginResultCallback callback) {
        if (isInitialized()) {
            log("facebookLoginByBusinessIds");
            if (isNetworkAvailable(context)) {
                getServerTime(new FacebookBusinessIdsCallback(callback,uid,context,appId));
            } else if (callback != null) {
                callback.onResult(noNetworkResult());
            }
        }
    }

    /**
     * 送出客服諮詢記錄 (AddCrm)
     *
     * @param context application context
     * @param gameId 遊戲代碼
     * @param userName 使用者名稱
     * @param userTel 使用者電話
     * @param userMail 使用者 Email
     * @param game 遊戲名稱
     * @param serverName 伺服器名稱
     * @param charName 角色名稱
     * @param gameUid 遊戲 UID
     * @param qContent 諮詢內容
     * @param callback 回應值物件
     */
    public static void customerServiceCenter(Context context, String gameId, String userName, String userTel, String userMail, String game, String serverName, String charName, String gameUid, String qContent, ResponseCallbacks.TextResultCallback callback) {
        if (isInitialized()) {
            log("customerServiceCenter");
            if (isNetworkAvailable(context)) {
                ApiClient.addCrmRecord(gameId, userName, userTel, userMail, game, serverName, charName, gameUid, qContent, callback);
            } else if (callback != null) {
                callback.onResult(noNetworkResult());
            }
        }
    }

    public static void getServerTime(ResponseCallbacks.StringResultCallback callback) {
        ApiClient.requestServerTime(callback);
    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isAvailable();
    }

    public static ApiResponse noNetworkResult() {
        ApiResponse response = new ApiResponse();
        response.code = 999;
        response.message = "沒有網路";
        return response;
    }

    private static boolean isInitialized() {
        if (clientId == null || clientSecret == null) {
            ApiClient.writeLogFile("SDK not init");
            return false;
        }
        return true;
    }

}
