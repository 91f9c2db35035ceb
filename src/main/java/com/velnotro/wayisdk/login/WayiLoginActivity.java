/*
 * Account-and-password login screen. onCreate builds the views, then reads the launching extras
 * and logs in at once when both account and password are given. attemptLogin checks the network
 * and both fields, shows the LoadView overlay and calls AccountSdk.accountLogin with a
 * LoginCallback. loginWithToken instead verifies a token with AccountLoginCallback. A child result
 * with request code 1 and RESULT_OK refills the fields and tries again.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.wayisdk.helper.SdkUtils;
import com.velnotro.wayisdk.model.LoadView;
import com.velnotro.wayisdk.model.WayiUtils;

public class WayiLoginActivity extends Activity {
   /**
    * Package-visible, so other classes in this package can read the inputs.
    */
   EditText accountInput;
   EditText passwordInput;
   private LoadView loadView;
   boolean loading = false;
   /**
    * Taken from the isBinding extra; false when the extra is absent.
    */
   boolean isBinding = false;
   /**
    * Shared by the login button and both text links, which it tells apart by tag.
    */
   private View.OnClickListener clickListener = new LoginClickListener(this);

   /**
    * The intent must carry extras with non-null account and password strings. Only when both are
    * non-empty are they filled in and a login attempted; account "a" with an empty password leaves
    * both fields untouched.
    */
   private void prefillCredentials() {
      Bundle bundle = this.getIntent().getExtras();
      String oriAccount = bundle.getString("account");
      String oriPassword = bundle.getString("password");
      this.isBinding = bundle.getBoolean("isBinding");
      if(!oriAccount.equals("") && !oriPassword.equals("")) {
         this.accountInput.setText(oriAccount);
         this.passwordInput.setText(oriPassword);
         this.attemptLogin();
      }

   }

   /**
    * Package-visible entry for a token login. It shows the overlay first, and AccountLoginCallback
    * handles the outcome.
    */
   void loginWithToken(String token) {
      this.setLoading(true);
      AccountSdk.verifyAccessToken(this, token, new AccountLoginCallback(this));
   }

   /**
    * loading mirrors the overlay.
    */
   void setLoading(boolean flag) {
      if(flag) {
         this.loadView.setVisibility(View.VISIBLE);
         this.loading = true;
      } else {
         this.loadView.setVisibility(View.GONE);
         this.loading = false;
      }

   }

   /**
    * Only the two inputs and the login button are scaled, each to 333 by 65 design units; the text
    * links keep their layout size.
    */
   private void initViews() {
      WayiUtils.ScreenScale scale = WayiUtils.getScreenScale(this);
      this.setContentView(WayiUtils.getLayoutId(this, "wayi_login_activity"));
      this.accountInput = (EditText)this.findViewById(WayiUtils.getViewId(this, "etAccount"));
      this.passwordInput = (EditText)this.findViewById(WayiUtils.getViewId(this, "etPassword"));
      Button loginButton = (Button)this.findViewById(WayiUtils.getViewId(this, "btnLogin"));
      loginButton.setTag("btnLogin");
      loginButton.setOnClickListener(this.clickListener);
      TextView registerButton = (TextView)this.findViewById(WayiUtils.getViewId(this, "tvRegister"));
      registerButton.setTag("tvRegister");
      registerButton.setOnClickListener(this.clickListener);
      TextView loginProblem = (TextView)this.findViewById(WayiUtils.getViewId(this, "tvLoginProblem"));
      loginProblem.setTag("tvLoginProblem");
      loginProblem.setOnClickListener(this.clickListener);
      this.loadView = (LoadView)this.findViewById(WayiUtils.getViewId(this, "login_loadView"));
      this.loadView.setText(WayiUtils.getString(this, "login"));
      WayiUtils.scaleView(333.0F, 65.0F, this.accountInput, scale);
      WayiUtils.scaleView(333.0F, 65.0F, this.passwordInput, scale);
      WayiUtils.scaleView(333.0F, 65.0F, loginButton, scale);
   }

   final void attemptLogin() {
      // With no network nothing here runs: no overlay and no request.
      if(WayiUtils.checkNetwork(this)) {
         String account = this.accountInput.getText().toString();
         String password = this.passwordInput.getText().toString();
         // Account is checked before password, so with both blank only the account alert shows.
         // The blank field is emptied before alerting.
         if(WayiUtils.isBlank(account)) {
            this.accountInput.setText("");
            WayiUtils.showAlertDialog(this, WayiUtils.getString(this, "login_error"), WayiUtils.getString(this, "please_input_account"), WayiUtils.getString(this, "back"), null);
         } else if(WayiUtils.isBlank(password)) {
            this.passwordInput.setText("");
            WayiUtils.showAlertDialog(this, WayiUtils.getString(this, "login_error"), WayiUtils.getString(this, "please_input_password"), WayiUtils.getString(this, "back"), null);
         } else {
            // The overlay goes up only when a request is actually sent.
            this.setLoading(true);
            AccountSdk.accountLogin(this, account, password, new LoginCallback(this));
         }
      }
   }

   final void openRegisterPhone() {
      SdkUtils.startRegisterPhone(this);
   }

   final void openLoginProblem() {
      SdkUtils.startContactService(this);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only request 1 with RESULT_OK is handled.
      if(resultCode == RESULT_OK && requestCode == 1) {
         // data must be non-null and carry extras here.
         String account = data.getExtras().getString("account");
         String password = data.getExtras().getString("password");
         if(account != null && password != null) {
            this.accountInput.setText(account);
            this.passwordInput.setText(password);
         } else {
            // The stored pid goes only into the local account; the fields keep their text.
            SharedPreferences settings = this.getSharedPreferences("LoginInfo_" + AccountSdk.clientId, MODE_PRIVATE);
            account = settings.getString("pid", "");
         }

         if(account != null) {
            this.attemptLogin();
         }
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Views must exist before the passed credentials are filled in.
      this.initViews();
      this.prefillCredentials();
   }
}
