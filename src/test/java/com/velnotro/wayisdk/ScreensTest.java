/*
 * Drives the SDK's login, registration, binding, support and billing screens inside a launched
 * game activity, with Robolectric and an in-process AccountServer. Tests start flows with engine
 * commands, follow each activity an activity starts with next, and hand finished screens' results
 * back with returnResult, the way Android would. They finish by waiting for WAYI_LOGIN_SUCCESS or
 * WAYI_BINDING_ERROR events that Engine records. LoginFlow's static user and flags, Engine's
 * recorded calls and the server are reset before each test, because they would otherwise leak from
 * one test into the next.
 */
package com.velnotro.wayisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.GamesClient;
import com.velnotro.response.LoginInfo;
import com.velnotro.sdk.AccountSdk;
import com.velnotro.tree.R;
import com.velnotro.tree.Results;
import com.velnotro.tree.host.AccountServer;
import com.velnotro.tree.host.Engine;
import com.velnotro.tree.host.Start;
import com.velnotro.wayisdk.billing.WayiBillingActivity;
import com.velnotro.wayisdk.customer.CustomerServiceActivity;
import com.velnotro.wayisdk.helper.SdkUtils;
import com.velnotro.wayisdk.login.BindingAccountActivity;
import com.velnotro.wayisdk.login.ContactCustomerServiceActivity;
import com.velnotro.wayisdk.login.RegisterCheckActivity;
import com.velnotro.wayisdk.login.RegisterPasswordActivity;
import com.velnotro.wayisdk.login.RegisterPhoneActivity;
import com.velnotro.wayisdk.login.StartActivity;
import com.velnotro.wayisdk.login.WayiLoginActivity;
import com.velnotro.wayisdk.model.LoadView;
import com.velnotro.wayisdk.model.LoginFlow;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private AccountServer server;
    /**
     * The game's launched activity: engine commands go through it, and screens that it starts are
     * read from its shadow.
     */
    private Activity game;

    /**
     * The server is pointed at before the game launches, so requests made during launch reach it
     * too.
     */
    @Before
    public void startGame() throws Exception {
        Engine.reset();
        GamesClient.authorized = true;
        LoginFlow.currentUser = null;
        LoginFlow.bindingPending = false;
        LoginFlow.debugLogShown = false;
        server = new AccountServer();
        server.pointSdkHere();
        game = Start.launch().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A command as the engine sends it; the request runs on the main looper. */
    private void engine(String cmd, String params) {
        // Reads the activity's private platformContext by reflection and sends the command as
        // JSON. params is inserted as raw JSON text, so callers pass an object literal such as
        // "{}".
        com.calrelin.android.engine.PlatformContextBase context = org.robolectric.util.ReflectionHelpers.getField(game, "platformContext");
        context.jniHelperCall(game, "{\"cmd\":\"" + cmd + "\",\"params\":" + params + "}");
        idle();
    }

    /**
     * Runs only what is already queued on the main looper and does not wait for network answers;
     * tests that expect one use Results.runMainUntil instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the activity started last, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue, so repeated calls walk the
        // started activities in order. The screen is built from that same intent so its extras
        // arrive, and setup runs it through to resumed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity child, Activity parent) {
        // The child must already have finished. Its own intent stands in for the request when its
        // result code and data are delivered to the parent's onActivityResult.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the most recent alert; it fails if no alert has been shown in this test.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * which is one of AlertDialog's button constants; the looper is idled so work the click posts
     * runs before the test goes on.
     */
    private static void clickAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /**
     * Returns the first recorded login event, so a test that expects a later one either indexes it
     * itself or resets Engine first.
     */
    private JSONObject awaitLogin() {
        Results.runMainUntil(() -> !Engine.events("WAYI_LOGIN_SUCCESS").isEmpty());
        return Engine.events("WAYI_LOGIN_SUCCESS").get(0);
    }

    /**
     * The "wayiLogin" command must start StartActivity from the game activity.
     */
    private StartActivity openStart() {
        engine("wayiLogin", "{}");
        return next(game, StartActivity.class);
    }

    /** The binding screen's account login, in binding mode, handing its result back. */
    private static void logInToBind(BindingAccountActivity binding, String account, String password) {
        tap(binding, R.id.btnWayiLogin);
        WayiLoginActivity login = next(binding, WayiLoginActivity.class);
        type(login, R.id.etAccount, account);
        type(login, R.id.etPassword, password);
        tap(login, R.id.btnLogin);
        Results.runMainUntil(login::isFinishing);
        returnResult(login, binding);
    }

    /**
     * Saves a login that the server recognises, with a freshly issued token. The type numbers
     * follow what the tests assert: 1 for account logins, 2 for Facebook, 3 for quick logins.
     * currentUser is not set here; tests that need it set it themselves.
     */
    private LoginInfo stored(int type, AccountServer.Account account) {
        LoginInfo info = new LoginInfo();
        info.uid = account.uid;
        info.accessToken = server.issueToken(account);
        info.loginType = type;
        info.nickname = account.name;
        SdkUtils.saveLoginInfo(game, info);
        return info;
    }

    /**
     * Creates a real quick id on the server, stores it as a type 3 login and makes it the current
     * user, as a finished quick login would.
     */
    private LoginInfo quickUser() {
        Results created = new Results();
        AccountSdk.getEasyRegisterUserInfo(game, created);
        LoginInfo quick = (LoginInfo) created.await().value;
        quick.loginType = 3;
        SdkUtils.saveLoginInfo(game, quick);
        LoginFlow.currentUser = quick;
        return quick;
    }

    @Test
    public void startScreenOffersItsLoginsAndResumesAStoredLogin() throws Exception {
        // The first open has no stored login, so the quick-login button is offered, and Google is
        // hidden while account and Facebook logins are shown.
        StartActivity start = openStart();
        assertTrue(start.getIntent().getBooleanExtra("showQuick", false));
        assertNotNull(((ImageView) start.findViewById(R.id.ivLogo)).getDrawable());
        assertEquals(View.VISIBLE, start.findViewById(R.id.lltWayiLogin).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.lltFacebookLogin).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.lltGoogleLogin).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnQuickLogin).getVisibility());
        // Five taps on the logo toggle the debug log on, and five more toggle it off again; the
        // toast text tells which way it went.
        for (int i = 0; i < 5; i++) tap(start, R.id.ivLogo);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("show log"));
        for (int i = 0; i < 5; i++) tap(start, R.id.ivLogo);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("hide log"));

        // With a stored account login the start screen logs in by itself, with no tap: the event
        // carries type 1 and the account name.
        stored(1, server.addAccount("0912345678", "abcd1234"));
        openStart();
        JSONObject login = awaitLogin();
        assertEquals(1, login.getInt("loginType"));
        assertEquals("0912345678", login.getString("nickname"));
        assertEquals("0912345678", LoginFlow.currentUser.nickname);
    }

    @Test
    public void startScreenResumesAQuickLoginByIdAndToken() throws Exception {
        // A stored quick login is resumed by its uid and token, and the event keeps type 3.
        LoginInfo quick = quickUser();
        openStart();
        JSONObject login = awaitLogin();
        assertEquals(3, login.getInt("loginType"));
        assertEquals(quick.uid, login.getString("uid"));
    }

    @Test
    public void backOnTheStartScreenFollowsTheStoredLogin() throws Exception {
        // With no stored login, back asks for confirmation, and the screen only finishes after the
        // positive answer.
        StartActivity start = openStart();
        start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("確定要離開遊戲嗎？", alertMessage());
        assertFalse(start.isFinishing());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(start.isFinishing());

        // A Facebook-type account is created with no password; its stored login is resumed by
        // back, which produces the event read at index 1.
        LoginInfo saved = stored(2, server.addAccount("fb_9", null));
        SdkUtils.startStart(game, false);
        StartActivity again = next(game, StartActivity.class);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Results.runMainUntil(() -> Engine.events("WAYI_LOGIN_SUCCESS").size() == 2);
        assertEquals(2, Engine.events("WAYI_LOGIN_SUCCESS").get(1).getInt("loginType"));
        assertTrue(again.isFinishing());

        // An empty token is saved, and back on that screen is expected to finish it.
        saved.accessToken = "";
        SdkUtils.saveLoginInfo(game, saved);
        SdkUtils.startStart(game, false);
        StartActivity noToken = next(game, StartActivity.class);
        noToken.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(noToken.isFinishing());
    }

    @Test
    public void accountLoginChecksItsFieldsAndLogsIn() throws Exception {
        server.addAccount("0912345678", "abcd1234");
        StartActivity start = openStart();
        tap(start, R.id.btnWayiLogin);
        WayiLoginActivity login = next(start, WayiLoginActivity.class);
        // The loading view is switched through styles 2 and 3; after that, its first child holds
        // two views, and the first of them has id 202.
        LoadView loading = login.findViewById(R.id.login_loadView);
        loading.setProgressStyle(2);
        loading.setProgressStyle(3);
        ViewGroup box = (ViewGroup) loading.getChildAt(0);
        assertEquals(2, box.getChildCount());
        assertEquals(202, box.getChildAt(0).getId());
        // Empty fields are checked before any request, account first and then password, each with
        // its own alert.
        tap(login, R.id.btnLogin);
        assertEquals("請輸入帳號", alertMessage());
        type(login, R.id.etAccount, "0912345678");
        tap(login, R.id.btnLogin);
        assertEquals("請輸入密碼", alertMessage());

        type(login, R.id.etPassword, "wrong999");
        tap(login, R.id.btnLogin);
        // The wrong-password alert only appears once the server has answered, so the test waits
        // for it rather than idling once.
        Results.runMainUntil(() -> alertMessage().equals("帳號或密碼錯誤"));

        type(login, R.id.etPassword, "abcd1234");
        tap(login, R.id.btnLogin);
        // A good login emits a type 1 event with the server's uid, stores the login as type 1 and
        // finishes the screen. Returning its result then finishes the start screen too.
        JSONObject result = awaitLogin();
        assertEquals(1, result.getInt("loginType"));
        assertEquals(server.accounts.get("0912345678").uid, result.getString("uid"));
        assertEquals(1, SdkUtils.loadLoginInfo(game).loginType);
        assertTrue(login.isFinishing());
        returnResult(login, start);
        assertTrue(start.isFinishing());

        // The links on the finished login screen still start the registration and customer-contact
        // screens.
        tap(login, R.id.tvRegister);
        next(login, RegisterPhoneActivity.class);
        tap(login, R.id.tvLoginProblem);
        next(login, ContactCustomerServiceActivity.class);
    }

    @Test
    public void phoneRegistrationRunsToALoginWithTheNewAccount() throws Exception {
        StartActivity start = openStart();
        tap(start, R.id.btnWayiLogin);
        WayiLoginActivity login = next(start, WayiLoginActivity.class);
        tap(login, R.id.tvRegister);
        RegisterPhoneActivity phone = next(login, RegisterPhoneActivity.class);

        // The country code is picked in two list dialogs in a row; items 1 and then 0 give "+355",
        // and items 0 and 0 give "+886" with its country name.
        tap(phone, R.id.btnCombo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("+355", ((TextView) phone.findViewById(R.id.tvCountryCode)).getText().toString());
        tap(phone, R.id.btnCombo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("+886", ((TextView) phone.findViewById(R.id.tvCountryCode)).getText().toString());
        assertEquals("台灣 Taiwan", ((TextView) phone.findViewById(R.id.tvCountry)).getText().toString());

        // The agreement text carries two clickable spans: the first opens the rules URL and the
        // second the law URL, each as a started activity's data.
        Spanned agreement = (Spanned) ((TextView) phone.findViewById(R.id.tvAgree)).getText();
        ClickableSpan[] links = agreement.getSpans(0, agreement.length(), ClickableSpan.class);
        links[0].onClick(null);
        assertEquals(AccountSdk.getRulesUrl(), shadowOf(phone).getNextStartedActivity().getDataString());
        links[1].onClick(null);
        assertEquals(AccountSdk.getLawUrl(), shadowOf(phone).getNextStartedActivity().getDataString());

        // Going on without ticking the agreement is refused with an alert before any SMS is
        // requested.
        type(phone, R.id.etPhone, "0912345678");
        tap(phone, R.id.btnNext);
        assertEquals("請先勾選同意會員條款", alertMessage());
        tap(phone, R.id.btnCheck);
        tap(phone, R.id.btnNext);
        // The SMS request is asynchronous; peek leaves the intent queued, so next can still take
        // it below.
        Results.runMainUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        // The server receives the country code without the plus sign.
        assertEquals("886", server.last("/mobile_api/send_reg_sms").get("country_code"));
        RegisterCheckActivity check = next(phone, RegisterCheckActivity.class);
        // The leading zero of the number is dropped after the country code: "0912345678" with 886
        // shows as "+886912345678".
        assertEquals("+886912345678", ((TextView) check.findViewById(R.id.tvPhone)).getText().toString());

        String code = server.smsCodes.get("0912345678");
        // An SMS_RECEIVED broadcast carries the PDUs and their format. The check screen must pick
        // the code out of the message body and fill it into the code field.
        check.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] { smsPdu("0800", "您的認證碼為 " + code + "，請於 10 分鐘內輸入") })
                .putExtra("format", "3gpp"));
        idle();
        assertEquals(code, ((EditText) check.findViewById(R.id.etCheck)).getText().toString());
        tap(check, R.id.btnNext);
        RegisterPasswordActivity password = next(check, RegisterPasswordActivity.class);

        // Three password attempts: letters only breaks the letters-and-digits rule, then two
        // different entries fail to match, and only the third reaches the server.
        type(password, R.id.etPassword, "abcdefgh");
        type(password, R.id.etPasswordRe, "abcdefgh");
        tap(password, R.id.btnNext);
        assertEquals("密碼須為 8～12 碼英文及數字組合", alertMessage());
        type(password, R.id.etPassword, "abcd1234");
        type(password, R.id.etPasswordRe, "abcd12345");
        tap(password, R.id.btnNext);
        assertEquals("兩次輸入的密碼不一致", alertMessage());
        type(password, R.id.etPassword, "abcd1234");
        type(password, R.id.etPasswordRe, "abcd1234");
        tap(password, R.id.btnNext);
        // The test waits until the account exists on the server and the success dialog is showing,
        // because the dialog comes after the asynchronous register call.
        Results.runMainUntil(() -> server.accounts.containsKey("0912345678")
                && "註冊成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        clickAlert(AlertDialog.BUTTON_POSITIVE);

        // Results are handed back from the innermost screen outwards; once the login screen gets
        // one, it logs in with the new account.
        returnResult(password, check);
        returnResult(check, phone);
        returnResult(phone, login);
        assertEquals(1, awaitLogin().getInt("loginType"));
        assertEquals("0912345678", LoginFlow.currentUser.nickname);
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static byte[] smsPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // 0 means no SMSC address, and the next octet is the SMS-DELIVER first octet.
        pdu.write(0);
        pdu.write(0x04);
        // The sender's length counts digits, not octets; 0x81 is the type-of-address octet.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per octet with the second digit in the high nibble; "0800" gives
        // 0x80 then 0x00. An odd-length number pads its last high nibble with 0xF.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        // Protocol identifier 0, then data coding scheme 0x08, which marks the body as UCS-2.
        pdu.write(0);
        pdu.write(0x08);
        // Seven fixed octets come next in the layout, written exactly as given.
        pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x01, 0, 0, 0 }, 0, 7);
        // UTF-16BE matches UCS-2 for these characters. The length is written in octets, and write
        // keeps only the low eight bits, so the body must encode to at most 255 bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    @Test
    public void quickLoginPromptCreatesOrReadsTheQuickId() throws Exception {
        StartActivity start = openStart();
        // Quick login first asks for confirmation. With no quick id stored on the device, a second
        // prompt offers to create one, and accepting it logs in with a new id the server knows.
        tap(start, R.id.btnQuickLogin);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals("此裝置沒有快速登入帳號，要建立一個嗎？", alertMessage());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        JSONObject created = awaitLogin();
        assertEquals(3, created.getInt("loginType"));
        assertTrue(server.quickIds.containsKey(created.getString("uid")));

        // Engine is reset so awaitLogin sees only new events. Opening the start screen again
        // resumes the stored quick login by itself, and tapping quick login afterwards reads the
        // same uid instead of creating another.
        Engine.reset();
        StartActivity again = openStart();
        awaitLogin();
        Engine.reset();
        tap(again, R.id.btnQuickLogin);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(created.getString("uid"), awaitLogin().getString("uid"));
    }

    @Test
    public void facebookSignInLogsInOrBindsThePendingQuickId() throws Exception {
        server.facebookTokens.put("fb-token-1", "555");
        StartActivity start = openStart();
        // Facebook sign-in finishes the start screen and is started for a result from the game
        // activity. The test then answers it with the user id and token the server expects.
        tap(start, R.id.btnFacebookLogin);
        assertTrue(start.isFinishing());
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("user_id", "555").putExtra("access_token", "fb-token-1"));
        JSONObject login = awaitLogin();
        assertEquals(2, login.getInt("loginType"));
        assertEquals("fb_555", login.getString("nickname"));

        Engine.reset();
        LoginInfo quick = quickUser();
        // A binding screen started with a quick id as "noregID" sets bindingPending when Facebook
        // is chosen. The sign-in result then binds the quick id to "fb_555", logs in with the
        // quick uid and clears the flag.
        BindingAccountActivity binding = Robolectric.buildActivity(BindingAccountActivity.class,
                new Intent().putExtra("noregID", quick.uid)).setup().get();
        tap(binding, R.id.btnFacebookLogin);
        assertTrue(LoginFlow.bindingPending);
        assertTrue(binding.isFinishing());
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "555").putExtra("access_token", "fb-token-1"));
        JSONObject bound = awaitLogin();
        assertEquals(quick.uid, bound.getString("uid"));
        assertEquals("fb_555", server.quickIds.get(quick.uid).name);
        assertFalse(LoginFlow.bindingPending);
    }

    @Test
    public void accountSettingBindsAQuickIdThroughAnAccountLogin() throws Exception {
        LoginInfo quick = quickUser();
        server.addAccount("0912345678", "abcd1234");
        // With a quick login current, the settings dialog shows the top button. Its warning dialog
        // then leads to the binding screen, where Google stays hidden.
        engine("wayiOpenAccountSetting", "{}");
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnTop).getVisibility());
        settings.findViewById(R.id.btnTop).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("綁定後，快速登入的遊戲資料將移至綁定的帳號，確定要綁定嗎？", ((TextView) warning.findViewById(R.id.tvDescription)).getText().toString());
        warning.findViewById(R.id.btnTop).performClick();
        BindingAccountActivity binding = next(game, BindingAccountActivity.class);
        assertEquals(View.GONE, binding.findViewById(R.id.lltGoogleLogin).getVisibility());

        // After the account login on the binding screen, the event carries the quick uid and the
        // server maps that quick id to the account.
        logInToBind(binding, "0912345678", "abcd1234");
        JSONObject result = awaitLogin();
        assertEquals(quick.uid, result.getString("uid"));
        assertEquals("0912345678", server.quickIds.get(quick.uid).name);
        assertTrue(binding.isFinishing());
    }

    @Test
    public void accountSettingOffersChangeAndReportsBindingErrors() throws Exception {
        // For an account login the top button is hidden, and the bottom one returns to the start
        // screen without the quick-login option.
        stored(1, server.addAccount("0912345678", "abcd1234"));
        engine("wayiOpenAccountSetting", "{}");
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, settings.findViewById(R.id.btnTop).getVisibility());
        assertEquals("要登出目前的帳號，改用其他帳號登入嗎？", ((TextView) settings.findViewById(R.id.tvDescription)).getText().toString());
        settings.findViewById(R.id.btnBottom).performClick();
        assertFalse(next(game, StartActivity.class).getIntent().getBooleanExtra("showQuick", true));

        // Switching away from a quick login that is not bound goes through a warning first; its
        // top button confirms and opens the start screen.
        LoginInfo quick = quickUser();
        engine("wayiOpenAccountSetting", "{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBottom).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("快速登入的帳號尚未綁定，切換後遊戲資料可能無法找回，確定要切換帳號嗎？", ((TextView) warning.findViewById(R.id.tvDescription)).getText().toString());
        warning.findViewById(R.id.btnTop).performClick();
        next(game, StartActivity.class);

        // A quick id the server doesn't know makes the bind fail with a WAYI_BINDING_ERROR event,
        // code 1005, while the stored login stays the quick one.
        BindingAccountActivity binding = Robolectric.buildActivity(BindingAccountActivity.class,
                new Intent().putExtra("noregID", "nr-unknown")).setup().get();
        server.addAccount("0922222222", "abcd1234");
        logInToBind(binding, "0922222222", "abcd1234");
        Results.runMainUntil(() -> !Engine.events("WAYI_BINDING_ERROR").isEmpty());
        assertEquals(1005, Engine.events("WAYI_BINDING_ERROR").get(0).getInt("code"));
        assertEquals(quick.uid, SdkUtils.loadLoginInfo(game).uid);
    }

    @Test
    public void customerServiceSendsTheCheckedForm() throws Exception {
        // With a quick login current, the support command shows a dialog and starts no activity.
        quickUser();
        engine("wayiOpenCS", "{\"gameID\":\"PT01\"}");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnBottom));
        assertTrue(shadowOf(game).peekNextStartedActivity() == null);

        // stored does not set currentUser, so it is assigned here before the form is requested for
        // an account login.
        LoginInfo user = stored(1, server.addAccount("0912345678", "abcd1234"));
        LoginFlow.currentUser = user;
        engine("wayiOpenCS", "{\"gameID\":\"PT01\"}");
        CustomerServiceActivity form = next(game, CustomerServiceActivity.class);
        assertEquals("注意:請填寫正確的聯絡資料,客服人員將盡快回覆您!", ((TextView) form.findViewById(R.id.tvNotice)).getText().toString());
        type(form, R.id.etName, "王小明");
        type(form, R.id.etPhone, "0912345678");
        type(form, R.id.etMail, "a@b.example");
        type(form, R.id.etRoleID, "小樹");
        // With the question left empty, the form shows a toast and sends nothing; once it is
        // filled in, the form posts and finishes.
        tap(form, R.id.btnConfirm);
        assertEquals("請填寫所有欄位", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etQuestion, "無法登入");
        tap(form, R.id.btnConfirm);
        Results.runMainUntil(form::isFinishing);
        Map<String, String> sent = server.last("/crm/AddCrm");
        // Game comes from the command's gameID and GameUID from the current user's uid.
        assertEquals("PT01", sent.get("Game"));
        assertEquals(user.uid, sent.get("GameUID"));
        assertEquals("無法登入", sent.get("QContent"));

        ContactCustomerServiceActivity contact = Robolectric.buildActivity(ContactCustomerServiceActivity.class).setup().get();
        assertEquals("[客服信箱]:service@acme.example", ((TextView) contact.findViewById(R.id.tvMail)).getText().toString());
        assertEquals("[客服專線]:(02)2123-4567", ((TextView) contact.findViewById(R.id.tvPhone)).getText().toString());
    }

    @Test
    public void billingLogReachesTheServerWithTheStoredLogin() {
        LoginInfo user = stored(1, server.addAccount("0912345678", "abcd1234"));
        // The command's orderID and itemID reach the server as transaction_id and itemid. The
        // token and uid are not in the command; they come from the stored login.
        engine("wayiAddBillingLog", "{\"itemID\":\"diamond_100\",\"title\":\"100 鑽石\",\"price\":\"30\",\"orderID\":\"GPA.7\",\"createTime\":\"2026-12-16\",\"testing\":\"0\"}");
        Results.runMainUntil(() -> server.last("/mobile_api/store_pay_log") != null);
        Map<String, String> sent = server.last("/mobile_api/store_pay_log");
        assertEquals(user.accessToken, sent.get("access_token"));
        assertEquals(user.uid, sent.get("uid"));
        assertEquals("GPA.7", sent.get("transaction_id"));
        assertEquals("diamond_100", sent.get("itemid"));
    }

    @Test
    public void billingPageOpensForAccountsAndClosesAtItsCloseAddress() {
        // A one-element array lets the anonymous callback record the code it receives.
        final int[] called = { -1 };
        LoginFlow.WebViewCallback callback = new LoginFlow.WebViewCallback() {
            public void call(int code) {
                called[0] = code;
            }

            public boolean shouldOverrideUrlLoading(String url) {
                return false;
            }
        };
        // With a quick login, openBilling shows a dialog instead of the billing page.
        quickUser();
        LoginFlow.openBilling(game, "&server=1", callback, LoginFlow.loginListener);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnTop));

        // With a Facebook-type stored login, the page loads the currency URL with the token, then
        // the appid, then the caller's extra argument appended as given.
        LoginInfo user = stored(2, server.addAccount("fb_1", null));
        LoginFlow.openBilling(game, "&server=1", callback, LoginFlow.loginListener);
        WayiBillingActivity billing = next(game, WayiBillingActivity.class);
        WebView page = billing.findViewById(R.id.webView);
        assertEquals(server.url() + "/currency/mobile?access_token=" + user.accessToken + "&appid=YOUR_WAYI_CLIENT_ID&server=1",
                shadowOf(page).getLastLoadedUrl());
        // Two history entries give the page something to go back to, so back goes back one step
        // instead of closing, and other keys are not handled.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(server.url() + "/currency/mobile/item");
        assertTrue(billing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(billing.isFinishing());
        assertFalse(billing.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // A page starting at the close_webview address finishes the screen and calls the callback
        // with 0.
        shadowOf(page).getWebViewClient().onPageStarted(page, server.url() + "/currency/mobile/close_webview", null);
        assertTrue(billing.isFinishing());
        assertEquals(0, called[0]);

        // A billing screen started without a stored token finishes at once with a parameter-error
        // toast.
        WayiBillingActivity noToken = Robolectric.buildActivity(WayiBillingActivity.class,
                new Intent().putExtra("otherArgument", "&server=1")).setup().get();
        assertTrue(noToken.isFinishing());
        assertEquals("參數錯誤", ShadowToast.getTextOfLatestToast());
    }
}
