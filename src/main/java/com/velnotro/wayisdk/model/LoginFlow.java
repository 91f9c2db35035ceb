/*
 * Serves as the SDK's public entry point and holds the static state that the login screens and
 * callbacks share. Billing and customer-service calls read the stored login through SdkUtils and
 * show the account dialog instead when that login is of type 3 or 0. Later callbacks report to the
 * listener set by startLogin or showAccountDialog. While bindingPending is set,
 * LoginProgressCallback binds its result to currentUser instead of storing it.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.LoginInfo;
import com.velnotro.sdk.AccountSdk;
import com.velnotro.wayisdk.billing.WayiBillingActivity;
import com.velnotro.wayisdk.customer.CustomerServiceActivity;
import com.velnotro.wayisdk.helper.SdkUtils;
import com.velnotro.wayisdk.update.UpdateActivity;

public class LoginFlow {
  public static UpdateActivity updateActivity;

  /**
   * Read and cleared by LoginProgressCallback; BindingProgressCallback also clears it when a bind
   * fails.
   */
  public static boolean bindingPending = false;
  public static boolean debugLogShown = false;

  public static boolean showWayiLogin = true;
  public static boolean showFacebookLogin = true;
  public static boolean showGoogleLogin = true;
  public static boolean showQuickLogin=true;

  /**
   * Must be set before a login completes while bindingPending is true, since its uid is copied
   * into the new login.
   */
  public static LoginInfo currentUser;
  public static LoginListener loginListener;

  public static WebViewCallback webCallback;

  public static void hideGoogleLogin() {
    showGoogleLogin = false;
  }

  public static void startLogin(Activity activity, LoginFlow.LoginListener loginListener) {
    setLoginListener(loginListener);

    // The listener is stored first, so it is in place for whatever the start flow reports.
    SdkUtils.startStart(activity, true);
  }

  public static void openBilling(Activity activity, String otherArgument, LoginFlow.WebViewCallback webCallback, LoginFlow.LoginListener loginListener) {
    LoginInfo loginInfo = SdkUtils.loadLoginInfo(activity);

    String accessToken;

    // Types 3 and 0 get the account dialog instead, and in that case the web callback is left
    // unchanged.
    if ((loginInfo.loginType == 3) || (loginInfo.loginType==0)) {
      showAccountDialog(activity, loginListener);
      return;
    }

    setWebCallback(webCallback);

    accessToken = loginInfo.accessToken;

    Intent intent = new Intent(activity, WayiBillingActivity.class);
    Bundle bundle = new Bundle();

    bundle.putString("accessToken", accessToken);
    bundle.putString("otherArgument", otherArgument);
    intent.putExtras(bundle);

    activity.startActivity(intent);
  }

  public static void loginWithProgress(Activity activity, String uid,
      String accessToken, LoginFlow.LoginListener callback) {
    // The dialog is not cancelable, so it stays until LoginProgressCallback dismisses it on either
    // result.
    ProgressDialog dialog = new ProgressDialog(activity);

    dialog.setIndeterminate(true);

    dialog.setCancelable(false);
    dialog.setIndeterminateDrawable(WayiUtils.getDrawable(activity, "progress_dialog_icon_drawable_animation"));
    dialog.setMessage(WayiUtils.getString(activity, "please_wait"));
    dialog.show();

    AccountSdk.facebookLogin(activity, uid, accessToken, new LoginProgressCallback(dialog, activity, callback));
  }

  public static void transactionLog(Context context, String itemId, String title, String price,
      String transactionId, String created, String message, String testing,
      String serverId, ResponseCallbacks.RequestListener callback) {
    LoginInfo loginInfo = SdkUtils.loadLoginInfo(context);

    // The stored access token and uid are sent with each transaction record; the uid goes after
    // created in the argument order.
    AccountSdk.transactionLog(context, loginInfo.accessToken, itemId, title, price, transactionId,
       created, loginInfo.uid, message, testing, serverId, callback);
  }
  private static void setLoginListener(LoginFlow.LoginListener loginListener) {
    LoginFlow.loginListener = loginListener;
  }

  private static void setWebCallback(LoginFlow.WebViewCallback webCallback) {
    LoginFlow.webCallback = webCallback;
  }

  public static void initSdk(String clientId, String clientSecret) {
    AccountSdk.initSdk(clientId, clientSecret);
  }

  static void bindWithProgress(Activity activity, ProgressDialog dialog, final LoginInfo loginResult, final LoginFlow.LoginListener callback) {
    // Shows again the dialog that LoginProgressCallback has just dismissed;
    // BindingProgressCallback dismisses it when the bind request answers.
    dialog.show();

    AccountSdk.bindEasyRegisterUserInfo(activity, loginResult.uid, loginResult.accessToken, new BindingProgressCallback(dialog, activity, loginResult, callback));
  }

  public static void showAccountDialog(Activity activity, LoginFlow.LoginListener callback) {
    setLoginListener(callback);

    LoginInfo loginResult = SdkUtils.loadLoginInfo(activity);

    // The dialog is built for the stored login, whose type decides whether its top button is
    // shown.
    new AccountChangeDialog(activity, loginResult).dialog.show();
  }

  public static void openCustomerService(Activity activity, String gameNo, String serverName, LoginListener callback) {
    LoginInfo loginInfo = SdkUtils.loadLoginInfo(activity);

    if ((loginInfo.loginType == 3) || (loginInfo.loginType == 0)) {
      showAccountDialog(activity, callback);
      return;
    }

    Intent intent = new Intent(activity, CustomerServiceActivity.class);
    Bundle bundle = new Bundle();

    bundle.putString("gameNo", gameNo);
    bundle.putString("serverName", serverName);

    intent.putExtras(bundle);

    activity.startActivity(intent);
  }

  public static interface WebViewCallback {
    public void call(int result);

    public boolean shouldOverrideUrlLoading(String url);
  }

  /**
   * loginSuccess is called by LoginProgressCallback, BindingProgressCallback and
   * LoginSuccessDialogListener; bindingError is called by BindingProgressCallback when a bind
   * fails.
   */
  public static interface LoginListener {
    public void loginSuccess(LoginInfo loginResult);

    public void bindingError(int errorCode, String errorMsg);

    public void clickFacebook();

    public void clickGoogle();
  }
}
