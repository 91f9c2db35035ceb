/*
 * Tests the account SDK's static calls against an in-process AccountServer, which setUp re-creates
 * and points the SDK at before each test so every test starts with no accounts, codes or tokens.
 * Each call gets a fresh Results, whose await pumps the main looper until a callback lands; the
 * test then checks both the callback's kind and value and what the server recorded (requests,
 * accounts, tokens, quick ids, the last form per path). Some tests reassign the SDK's static URLs
 * and client id, so the before-each re-initialisation and re-pointing is what keeps tests
 * independent.
 */
package com.velnotro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.velnotro.request.HttpRequester;
import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.response.StringResponse;
import com.velnotro.response.TextResponse;
import com.velnotro.tree.Results;
import com.velnotro.tree.host.AccountServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the application Context and the shadows used to cut the network and read
 * the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    /**
     * Passed to every SDK call that takes a context; the SDK call that leaves it out,
     * getServerTime, is tested separately.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AccountServer server;

    /**
     * initSdk comes first so each test starts with the client id "client-1", which later shows up
     * as the appid form field and in the debug log file name. Debug is turned off here so only the
     * last test, which enables it, writes the log.
     */
    @Before
    public void startServer() throws Exception {
        AccountSdk.initSdk("client-1", "secret-1");
        AccountSdk.disableDebug();
        server = new AccountServer();
        server.pointSdkHere();
    }

    /**
     * Stops the listener so the next test's new AccountServer starts from empty tables.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * No await is used anywhere in this test: the assertions run straight after the calls, so they
     * also prove that these answers arrive synchronously, or not at all, without any looper work.
     */
    @Test
    public void nothingIsSentBeforeInitAndNoNetworkAnswers999AtOnce() {
        // Clearing the client id puts the SDK back in its uninitialised state; both calls must
        // then return without invoking any callback.
        AccountSdk.clientId = null;
        Results beforeInit = new Results();
        AccountSdk.checkAccount(context, "0912345678", beforeInit);
        AccountSdk.getEasyRegisterUserInfo(context, beforeInit);
        // Kind stays null only if neither the success, failure nor onResult path of the shared
        // Results was called.
        assertNull(beforeInit.kind);

        AccountSdk.initSdk("client-1", "secret-1");
        // With no active network, the calls must answer locally with code 999 instead of trying
        // the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Results login = new Results();
        AccountSdk.accountLogin(context, "0912345678", "abcd1234", login);
        Results check = new Results();
        AccountSdk.checkAccount(context, "0912345678", check);
        // Login and checkAccount report the same 999 through different callbacks: login through
        // onResult(ApiResponse), checkAccount through failure.
        assertEquals("ApiResponse", login.kind);
        assertEquals(999, login.response().code);
        assertEquals("沒有網路", login.response().message);
        assertEquals("failure", check.kind);
        assertEquals(999, check.response().code);
        // Nothing reached the server, either before init or while offline.
        assertTrue(server.requests.isEmpty());
    }

    /**
     * The server answers with its clock in whole seconds as text; a gap under five seconds from
     * the local clock is accepted to allow for request time.
     */
    @Test
    public void getServerTimeAnswersTheServersTime() {
        Results time = new Results();
        AccountSdk.getServerTime(time);
        long seconds = Long.parseLong(((StringResponse) time.await().value).data);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 5);
    }

    /**
     * A single HttpRequester and listener handle two requests in turn, one from load with only a
     * URL and one from submit with form pairs; both must come back with code 1.
     */
    @Test
    public void oneRequesterSendsEachRequestWithItsOwnMethod() {
        List<ApiResponse> answers = new ArrayList<>();
        HttpRequester requester = new HttpRequester(new ResponseCallbacks.RequestListener() {
            public void success(ApiResponse response) { answers.add(response); }
            public void failure(ApiResponse response) { answers.add(response); }
        });
        requester.load(AccountSdk.baseUrl + "/mobile_api/get_time");
        ArrayList<BasicNameValuePair> account = new ArrayList<>();
        account.add(new BasicNameValuePair("account", "0912345678"));
        requester.submit(AccountSdk.baseUrl + "/mobile_api/check_account", account);
        // Answers are delivered on the main looper, so the loop idles it until both have been
        // collected; the order in which they arrive is not checked.
        Results.runMainUntil(() -> answers.size() == 2);
        assertEquals(1, answers.get(0).code);
        assertEquals(1, answers.get(1).code);
    }

    /**
     * The quick id the server creates must be usable straight away: its uid and access token log
     * in again and return the same uid.
     */
    @Test
    public void easyRegisterCreatesAQuickIdThatLogsInWithItsToken() {
        Results created = new Results();
        AccountSdk.getEasyRegisterUserInfo(context, created);
        LoginInfo quick = (LoginInfo) created.await().value;
        assertTrue(server.quickIds.containsKey(quick.uid));

        Results login = new Results();
        AccountSdk.easyRegisterVerifyAccessToken(context, quick.uid, quick.accessToken, login);
        LoginInfo again = (LoginInfo) login.await().value;
        assertEquals(quick.uid, again.uid);
    }

    /**
     * A token issued by the server yields the account's uid and its account name as nickname; an
     * unknown token comes back through onResult(ApiResponse) with code 1002 and the server's
     * message.
     */
    @Test
    public void verifyAccessTokenGivesUidAndAccountNameOrTheServersError() {
        AccountServer.Account account = server.addAccount("0912345678", "abcd1234");
        Results good = new Results();
        AccountSdk.verifyAccessToken(context, server.issueToken(account), good);
        LoginInfo info = (LoginInfo) good.await().value;
        assertEquals(account.uid, info.uid);
        assertEquals("0912345678", info.nickname);

        Results bad = new Results();
        AccountSdk.verifyAccessToken(context, "forged", bad);
        assertEquals("ApiResponse", bad.await().kind);
        assertEquals(1002, bad.response().code);
        assertEquals("access token 無效", bad.response().message);
    }

    /**
     * An unused number answers success; a number that already exists answers failure with code
     * 1019.
     */
    @Test
    public void checkAccountTellsFreeFromTaken() {
        server.addAccount("0911111111", "abcd1234");
        Results free = new Results();
        AccountSdk.checkAccount(context, "0922222222", free);
        assertEquals("success", free.await().kind);
        Results taken = new Results();
        AccountSdk.checkAccount(context, "0911111111", taken);
        assertEquals("failure", taken.await().kind);
        assertEquals(1019, taken.response().code);
    }

    /**
     * The second SMS request for the same number and country code is refused with code 801.
     */
    @Test
    public void sendRegisterSmsRefusesASecondRequest() {
        Results first = new Results();
        AccountSdk.sendRegisterSms(context, "0912345678", "886", first);
        assertEquals("success", first.await().kind);
        Results second = new Results();
        AccountSdk.sendRegisterSms(context, "0912345678", "886", second);
        assertEquals(801, second.await().response().code);
    }

    /**
     * The SMS code is checked before anything is stored: a wrong code fails with the server's
     * message, and only the code the server actually sent creates the account with the given
     * password.
     */
    @Test
    public void registerAccountChecksTheSmsCode() {
        Results sms = new Results();
        AccountSdk.sendRegisterSms(context, "0912345678", "886", sms);
        sms.await();
        Results wrong = new Results();
        AccountSdk.registerAccount(context, "0912345678", "886", "000000x", "abcd1234", wrong);
        assertEquals("failure", wrong.await().kind);
        assertEquals("簡訊認證碼錯誤", wrong.response().message);

        Results right = new Results();
        AccountSdk.registerAccount(context, "0912345678", "886", server.smsCodes.get("0912345678"), "abcd1234", right);
        assertEquals("success", right.await().kind);
        assertEquals("abcd1234", server.accounts.get("0912345678").password);
    }

    /**
     * A correct password returns a token that the server maps back to the account; a wrong one is
     * reported through onResult(ApiResponse) with the server's message.
     */
    @Test
    public void accountLoginChecksThePassword() {
        server.addAccount("0912345678", "abcd1234");
        Results right = new Results();
        AccountSdk.accountLogin(context, "0912345678", "abcd1234", right);
        String token = ((LoginInfo) right.await().value).accessToken;
        assertEquals("0912345678", server.tokens.get(token).name);

        Results wrong = new Results();
        AccountSdk.accountLogin(context, "0912345678", "nope5678", wrong);
        assertEquals("ApiResponse", wrong.await().kind);
        assertEquals("帳號或密碼錯誤", wrong.response().message);
    }

    /**
     * The server maps the Facebook token "fbtoken" to user id "777"; the login then creates or
     * finds the account named "fb_777" and returns its uid with that name as nickname.
     */
    @Test
    public void facebookLoginGoesThroughGraphIdsAndVerification() {
        server.facebookTokens.put("fbtoken", "777");
        Results login = new Results();
        AccountSdk.facebookLogin(context, "777", "fbtoken", login);
        LoginInfo info = (LoginInfo) login.await().value;
        assertEquals("fb_777", info.nickname);
        assertEquals(server.accounts.get("fb_777").uid, info.uid);
    }

    /**
     * Binding with a quick id and an account's token makes the server map that quick id to the
     * account.
     */
    @Test
    public void bindEasyRegisterUserInfoBindsTheQuickIdToTheAccount() {
        Results created = new Results();
        AccountSdk.getEasyRegisterUserInfo(context, created);
        String quickId = ((LoginInfo) created.await().value).uid;
        AccountServer.Account account = server.addAccount("0912345678", "abcd1234");

        Results bind = new Results();
        AccountSdk.bindEasyRegisterUserInfo(context, quickId, server.issueToken(account), bind);
        assertEquals("success", bind.await().kind);
        assertEquals(account, server.quickIds.get(quickId));
    }

    /**
     * Ten values come from the caller; payway "android" and appid "client-1" are added by the SDK,
     * which makes the twelve fields checked below.
     */
    @Test
    public void transactionLogSendsAllTwelveFields() {
        AccountServer.Account account = server.addAccount("0912345678", "abcd1234");
        String token = server.issueToken(account);
        Results log = new Results();
        AccountSdk.transactionLog(context, token, "diamond_100", "100 鑽石", "30", "GPA.1", "2026-12-16", account.uid,
                "msg", "0", "s1", log);
        assertEquals("success", log.await().kind);
        Map<String, String> sent = server.last("/mobile_api/store_pay_log");
        String[][] expected = { { "access_token", token }, { "payway", "android" }, { "itemid", "diamond_100" },
                { "title", "100 鑽石" }, { "price", "30" }, { "transaction_id", "GPA.1" }, { "created", "2026-12-16" },
                { "uid", account.uid }, { "appid", "client-1" }, { "message", "msg" }, { "testing", "0" }, { "serverid", "s1" } };
        // Each field's name is passed as the assertion message, so a failure names the form field
        // that differs.
        for (String[] field : expected) {
            assertEquals(field[0], field[1], sent.get(field[0]));
        }
    }

    /**
     * The support form is posted to /crm/AddCrm; the answer is a TextResponse whose text and
     * message are checked, and the question text must reach the server unchanged.
     */
    @Test
    public void customerServiceCenterPostsTheFormWithBasicAuth() {
        Results sent = new Results();
        AccountSdk.customerServiceCenter(context, "0912345678", "王小明", "0912345678", "a@b.example", "PT", "s1",
                "小樹", "100001", "無法登入", sent);
        TextResponse answer = (TextResponse) sent.await().value;
        assertEquals("K", answer.text);
        assertEquals("已收到您的問題，客服人員將盡快回覆", answer.message);
        assertEquals("無法登入", server.last("/crm/AddCrm").get("QContent"));
    }

    /**
     * Three failure sources must all end as code 999: a path the server doesn't serve, a body that
     * is not valid JSON, and the same bad body on the Graph URL used by Facebook login. The debug
     * log must then record a login's form without the password.
     */
    @Test
    public void badAnswersBecome999AndTheDebugLogLeavesPasswordsOut() throws Exception {
        // The same server under an unknown path prefix makes checkAccount fail with the
        // connection-failure message.
        AccountSdk.baseUrl = server.url() + "/elsewhere";
        Results notFound = new Results();
        AccountSdk.checkAccount(context, "0912345678", notFound);
        assertEquals(999, notFound.await().response().code);
        assertEquals("伺服器連線失敗，請稍後再試。", notFound.response().message);

        // Port 0 lets the system pick a free port; the test reads the port it got back from
        // getAddress.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] body = "{not json".getBytes(StandardCharsets.UTF_8);
            // Declaring the exact body length makes the server send a complete 200 response whose
            // body is not JSON.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        AccountSdk.baseUrl = "http://127.0.0.1:" + garbage.getAddress().getPort();
        Results malformed = new Results();
        AccountSdk.checkAccount(context, "0912345678", malformed);
        assertEquals(999, malformed.await().response().code);
        // graphUrl is pointed at the same bad server so facebookLogin's first request gets the
        // malformed body too.
        AccountSdk.graphUrl = AccountSdk.baseUrl;
        Results facebook = new Results();
        AccountSdk.facebookLogin(context, "777", "fbtoken", facebook);
        assertEquals(999, facebook.await().response().code);
        garbage.stop(0);

        // baseUrl still names the stopped bad server, so the SDK has to be pointed back here
        // before the logged login.
        server.pointSdkHere();
        server.addAccount("0912345678", "secretPw99");
        AccountSdk.enableDebug();
        Results login = new Results();
        AccountSdk.accountLogin(context, "0912345678", "secretPw99", login);
        login.await();
        // The log file name is "AcmeLog" plus the client id set in setUp, in external storage.
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "AcmeLogclient-1.txt").toPath()),
                StandardCharsets.UTF_8);
        // The log holds the form in URL-encoded order: account, then client_id. The password given
        // to the same call must not appear anywhere in it.
        assertTrue(log.contains("account=0912345678&client_id=client-1"));
        assertFalse(log.contains("secretPw99"));
    }
}
