/*
 * Sends the SDK's account, login, Facebook, customer-service and payment-log requests, and holds
 * the MD5 and log-file helpers they rely on. Each request method builds a URL from
 * AccountSdk.baseUrl, graphUrl or crmUrl and logs it and its parameters through AccountSdk.log and
 * logParams, which act only in debug mode. It then hands the URL to a new HttpRequester, paired
 * with a handler that wraps the caller's callback. Requests without parameters, or with parameters
 * in the query string, go through load; the others go through submit with a list of name/value
 * pairs. No method returns the reply; it reaches the caller only through that handler, and several
 * requests read AccountSdk.clientId, so initSdk must have run first.
 */
package com.velnotro.net.response;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.HttpRequester;
import com.velnotro.request.ResponseCallbacks;

/**
 * Util for basic networking
 */
public class ApiClient {
    /**
     * Requests the server time using a basic GET request.
     *
     * @param callback callback receiver
     */
    public static void requestServerTime(final ResponseCallbacks.StringResultCallback callback) {
        String url = AccountSdk.baseUrl + "/mobile_api/get_time";
        AccountSdk.log(url);
        // The string this yields is used by EasyRegisterCallback, EasyRegisterVerifyCallback and
        // FacebookBusinessIdsCallback as the ts value they both hash and send, so signed requests
        // carry the server's clock rather than the device's.
        new HttpRequester(new ServerTimeHandler(callback)).load(url);
    }

    /**
     * Returns the trimmed text of the first element with the given tag, or an empty string.
     */
    static String getTagValue(Document document, String tagName) {
        // Matches the tag anywhere in the document and returns at the first element hit, ignoring
        // later ones; for <code> 1 </code> the result is "1", and for an empty <code/> it is ""
        // because there is no first child.
        NodeList nodes = document.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Node text = ((Element) nodes.item(i)).getFirstChild();
                return text == null ? "" : text.getNodeValue().trim();
            }
        }
        // An absent tag also yields "", so callers cannot tell a missing tag from an empty one.
        return "";
    }

    public static void checkAccount(String account, final ResponseCallbacks.RequestListener callback) {
        String url = AccountSdk.baseUrl + "/mobile_api/check_account";
        AccountSdk.log(url);
        // The list is raw but must hold only NameValuePair objects, because AccountSdk.logParams
        // casts every entry to NameValuePair when debug mode is on.
        ArrayList pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("account", account));
        AccountSdk.logParams(pairs);
        new HttpRequester(new ResultCodeHandler(callback)).submit(url, pairs);
    }

    public static void verifyAccessToken(String accessToken, final ResponseCallbacks.LoginResultCallback callback) {
        // The token goes into the query string as is, with no URL encoding, so it must already be
        // query-safe; the same holds for the other load-based URLs below.
        String url = AccountSdk.baseUrl + "/mobile_api/verify_access_token?access_token=" + accessToken + "&device=android";
        AccountSdk.log(url);
        new HttpRequester(new TokenPidUidHandler(callback)).load(url);
    }

    public static void sendRegisterSms(String account, String countryCode, final ResponseCallbacks.RequestListener callback) {
        String url = AccountSdk.baseUrl + "/mobile_api/send_reg_sms";
        AccountSdk.log(url);
        ArrayList pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("account", account));
        pairs.add(new BasicNameValuePair("country_code", countryCode));
        AccountSdk.logParams(pairs);
        new HttpRequester(new ResultCodeHandler(callback)).submit(url, pairs);
    }

    /**
     * Requests a list of related facebook business ids
     *
     * @param uid      uid
     * @param token    access token
     * @param callback callback receiver
     */
    public static void requestFacebookBusinessIds(String uid, String token, final ResponseCallbacks.NameValueCallback callback) {
        // The Graph API version sits in the path; the reply reaches the caller as a NameValue,
        // which FacebookLoginCallback reads as app id (key) and business uid (value).
        String url = AccountSdk.graphUrl + "/v2.4/" + uid + "/ids_for_business" + "?access_token=" + token;
        AccountSdk.log(url);
        new HttpRequester(new AppIdListHandler(callback)).load(url);
    }

    public static void login(String account, String password, final ResponseCallbacks.LoginResultCallback callback) {
        String url = AccountSdk.baseUrl + "/mobile_api/login";
        AccountSdk.log(url);
        ArrayList pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("account", account));
        pairs.add(new BasicNameValuePair("password", password));
        pairs.add(new BasicNameValuePair("client_id", AccountSdk.clientId));
        pairs.add(new BasicNameValuePair("client_secret", AccountSdk.clientSecret));
        // password and client secret are left out of the log
        ArrayList loggedPairs = new ArrayList();
        loggedPairs.add(new BasicNameValuePair("account", account));
        loggedPairs.add(new BasicNameValuePair("client_id", AccountSdk.clientId));
        AccountSdk.logParams(loggedPairs);
        // Only pairs is sent; loggedPairs exists just for the debug log, so a new request field
        // goes into pairs, and into loggedPairs only if it may appear in the log file.
        new HttpRequester(new AccessTokenHandler(callback)).submit(url, pairs);
    }

    public static void registerSms(String account, String countryCode, String smsAuth, String password, final ResponseCallbacks.RequestListener callback) {
        String url = AccountSdk.baseUrl + "/mobile_api/register_sms";
        AccountSdk.log(url);
        ArrayList pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("account", account));
        pairs.add(new BasicNameValuePair("country_code", countryCode));
        pairs.add(new BasicNameValuePair("smsauth", smsAuth));
        pairs.add(new BasicNameValuePair("password", password));
        // the password is left out of the log
        ArrayList loggedPairs = new ArrayList();
        loggedPairs.add(new BasicNameValuePair("account", account));
        loggedPairs.add(new BasicNameValuePair("country_code", countryCode));
        loggedPairs.add(new BasicNameValuePair("smsauth", smsAuth));
        AccountSdk.logParams(loggedPairs);
        // As in login, pairs is what is sent and loggedPairs only what is logged, which here
        // leaves out the password but keeps the SMS code.
        new HttpRequester(new ResultCodeHandler(callback)).submit(url, pairs);
    }

    /**
     * Requests facebook access token
     *
     * @param context   context
     * @param payway    login type (facebook)
     * @param uid       uid
     * @param timestamp timestamp
     * @param md5       hash key
     * @param appid     app id
     * @param callback  callback receiver
     */
    public static void requestFacebookAccessToken(Context context, String payway, String uid, String timestamp, String md5, String appid, final ResponseCallbacks.LoginResultCallback callback) {
        String url = AccountSdk.baseUrl + "/mobile_api/fb_access_token";
        // The sig received here is the MD5 that FacebookBusinessIdsCallback computed over
        // "facebook" + uid + clientId + ts, so logintype, uid, client_id and ts carry exactly the
        // values that went into that hash.
        url += "?logintype=" + payway;
        url += "&uid=" + uid;
        url += "&client_id=" + AccountSdk.clientId;
        url += "&ts=" + timestamp;
        url += "&sig=" + md5;
        url += "&appid=" + appid;

        AccountSdk.log(url);
        AccessTokenContextHandler accessTokenContextHandler = new AccessTokenContextHandler(callback, context);
        new HttpRequester(accessTokenContextHandler).load(url);
    }

    public static void loginWithNoregId(String noregId, String timestamp, String md5, String accessToken, final ResponseCallbacks.LoginResultCallback callback) {
        // The signature supplied by EasyRegisterVerifyCallback covers clientId, ts and noreg_id;
        // access_token is sent alongside but is not part of the hash.
        String url = AccountSdk.baseUrl + "/mobile_api/noreg_login?noreg_id=";
        url += noregId;
        url += "&client_id=" + AccountSdk.clientId;
        url += "&ts=" + timestamp;
        url += "&sig=" + md5.trim();
        url += "&access_token=" + accessToken;
        url += "&device=android";

        AccountSdk.log(url);
        new HttpRequester(new NoregLoginHandler(callback)).load(url);
    }

    public static void addCrmRecord(String gameId, String userName, String userTel, String userMail, String game, String serverName, String charName, String gameUid, String qContent, final ResponseCallbacks.TextResultCallback callback) {
        // The whole endpoint, path included, comes from crmUrl, and this is the only request sent
        // with a user name and password through submitWithCredentials; its parameter names use the
        // capitalised form shown.
        String url = AccountSdk.crmUrl;

        AccountSdk.log(url);
        ArrayList pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("GameId", gameId));
        pairs.add(new BasicNameValuePair("UserName", userName));
        pairs.add(new BasicNameValuePair("UserTel", userTel));
        pairs.add(new BasicNameValuePair("UserMail", userMail));
        pairs.add(new BasicNameValuePair("Game", game));
        pairs.add(new BasicNameValuePair("ServerName", serverName));
        pairs.add(new BasicNameValuePair("CharName", charName));
        pairs.add(new BasicNameValuePair("GameUID", gameUid));
        pairs.add(new BasicNameValuePair("QContent", qContent));
        AccountSdk.logParams(pairs);
        new HttpRequester(new XmlResponseHandler(callback)).submitWithCredentials(url, pairs, "YOUR_CRM_USER", "YOUR_CRM_PASSWORD");
    }

    public static String md5(String str) {
        MessageDigest md5;
        // If no MD5 provider exists the method returns "", so the caller would send an empty
        // signature rather than fail.
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is narrowed to its low 8 bits, so for ASCII input this matches hashing the
        // string's ASCII bytes, while characters beyond U+00FF lose their high byte.
        char[] md5Chr = str.toCharArray();
        byte[] md5Ord = new byte[md5Chr.length];
        for (int i = 0; i < md5Chr.length; i++) {
            md5Ord[i] = (byte) md5Chr[i];
        }
        byte[] md5Byt = md5.digest(md5Ord);
        StringBuffer hexValue = new StringBuffer();
        // Each digest byte becomes two lowercase hex digits: byte -1 masks to 255 and gives "ff",
        // and byte 10 is below 16, so a "0" is prepended to "a" giving "0a"; the 16-byte digest
        // always yields 32 characters.
        for (int i = 0; i < md5Byt.length; i++) {
            int val = ((int) md5Byt[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static void storePayLog(String access_token, String payway, String itemid, String title, String price, String transaction_id, String created, String uid, String appid, String message, String testing, String serverid, final ResponseCallbacks.RequestListener request) {
        String url = AccountSdk.baseUrl + "/mobile_api/store_pay_log";

        AccountSdk.log(url);
        ArrayList pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("access_token", access_token));
        pairs.add(new BasicNameValuePair("payway", payway));
        pairs.add(new BasicNameValuePair("itemid", itemid));
        pairs.add(new BasicNameValuePair("title", title));
        pairs.add(new BasicNameValuePair("price", price));
        pairs.add(new BasicNameValuePair("transaction_id", transaction_id));
        pairs.add(new BasicNameValuePair("created", created));
        pairs.add(new BasicNameValuePair("uid", uid));
        pairs.add(new BasicNameValuePair("appid", appid));
        pairs.add(new BasicNameValuePair("message", message));
        pairs.add(new BasicNameValuePair("testing", testing));
        pairs.add(new BasicNameValuePair("serverid", serverid));
        AccountSdk.logParams(pairs);
        // JsonResultCallback reports success only when the reply's JSON code is 1; any other code,
        // or a body that fails to parse, reaches request.failure.
        new HttpRequester(new JsonResultCallback(request)).submit(url, pairs);
    }

    /**
     * AccountSdk.log calls this method, so it must never log through AccountSdk itself or each
     * write would recurse.
     */
    public static void writeLogFile(String message) {
        FileOutputStream fos = null;
        BufferedReader br = null;
        try {
            File appLogDir = Environment.getExternalStorageDirectory();
            // The file sits in the external storage root and is named from clientId; before
            // initSdk the name contains "null", which is where the "SDK not init" entry from
            // isInitialized lands.
            File logFile = new File(appLogDir,"AcmeLog" + AccountSdk.clientId + ".txt");
            if(!logFile.exists()) {
                logFile.createNewFile();
            }

            FileReader fr = new FileReader(logFile);
            br = new BufferedReader(fr);
            String line;
            String combinedStr = "";
            // The whole existing file is read back and rewritten with the new line appended, so
            // each call costs time in proportion to the file's size.
            for(line = br.readLine(); line != null; line = br.readLine()) {
                combinedStr = combinedStr + line + "\n";
            }
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from zero, hence the +1: March gives 2 and is printed as 03.
            String str_date = String.format("%04d/%02d/%02d",cal.get(Calendar.YEAR),cal.get(Calendar.MONTH) + 1,cal.get(Calendar.DAY_OF_MONTH));
            String str_time = String.format("%02d:%02d",cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
            // The separator after the time is a full-width colon, not an ASCII one.
            String newLog = str_date + " " + str_time + "：" + message + "\n";
            combinedStr = combinedStr + newLog;
            // getBytes uses the platform's default charset, which decides how that colon and any
            // non-ASCII message text are stored.
            byte[] stringBytes = combinedStr.getBytes();
            fos = new FileOutputStream(logFile);
            fos.write(stringBytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes whichever streams were opened, covering the paths where an
            // exception skipped the close above.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void bindNoregId(String noregid, String access_token,final ResponseCallbacks.RequestListener callback) {
        String url = AccountSdk.baseUrl + "/mobile_api/bind_noreg_id";

        AccountSdk.log(url);

        ArrayList pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("client_id", AccountSdk.clientId));
        pairs.add(new BasicNameValuePair("noreg_id", noregid));
        pairs.add(new BasicNameValuePair("access_token", access_token));
        AccountSdk.logParams(pairs);
        new HttpRequester(new ResultCodeHandler(callback)).submit(url, pairs);
    }

    public static void getNoregId(String timestamp, String md5, final ResponseCallbacks.LoginResultCallback callback) {
        String url = AccountSdk.baseUrl + "/mobile_api/get_noreg_id";

        AccountSdk.log(url);

        ArrayList pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("client_id", AccountSdk.clientId));
        pairs.add(new BasicNameValuePair("ts", timestamp));
        // Unlike the login call, this signature covers only clientId and ts plus the fixed suffix
        // appended in EasyRegisterCallback; the reply goes through the same NoregLoginHandler as
        // loginWithNoregId.
        pairs.add(new BasicNameValuePair("sig", md5));
        AccountSdk.logParams(pairs);
        new HttpRequester(new NoregLoginHandler(callback)).submit(url, pairs);
    }
}
