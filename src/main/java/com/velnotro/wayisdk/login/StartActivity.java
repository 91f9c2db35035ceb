/*
 * First login screen: it shows the Wayi, Facebook, Google and quick-login choices that the
 * LoginFlow flags allow, and can resume a login stored by SdkUtils. Taps reach the methods here
 * through StartClickListener by view tag. Server checks report through DefaultLoginCallback or
 * TypedLoginCallback, which dismiss the shared progressDialog and complete login via SdkUtils.
 * Facebook and Google are handed to the host's LoginFlow.loginListener. Any child screen returning
 * RESULT_OK closes this one with RESULT_OK.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.helper.SdkUtils;
import com.velnotro.wayisdk.model.LoginFlow;
import com.velnotro.wayisdk.model.WayiUtils;

public class StartActivity extends Activity {
   /**
    * Screen scale used to size the buttons and logo from their design dimensions.
    */
   private WayiUtils.ScreenScale screenScale;
   private Button wayiLoginButton;
   private Button facebookLoginButton;
   private Button googleLoginButton;
   private Button quickLoginButton;
   /**
    * Package-visible so the login callbacks and dialog listeners can show and dismiss it. It
    * exists only after initProgressDialog runs in onCreate.
    */
   ProgressDialog progressDialog;
   /**
    * Counts logo taps since this activity was created; it is never reset.
    */
   private int tapCount;
   private View.OnClickListener clickListener;
   /**
    * Package-visible; it is paired with the create label in the quick-login prompt.
    */
   DialogInterface.OnClickListener createAccountListener;

   /**
    * One listener of each kind is built here and shared by every view or dialog that uses it.
    */
   public StartActivity() {
      this.tapCount = 0;
      this.clickListener = new StartClickListener(this);
      this.createAccountListener = new QuickLoginDialogListener(this);
   }

   private void initViews() {
      this.setContentView(WayiUtils.getLayoutId(this, "start_activity"));
      this.screenScale = WayiUtils.getScreenScale(this);
      // Views are found by resource name through WayiUtils, so the layout must define each id used
      // here.
      ImageView logo = (ImageView)this.findViewById(WayiUtils.getViewId(this, "ivLogo"));
      // Landscape gets the horizontal image, any other orientation the vertical one.
      if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         logo.setImageDrawable(WayiUtils.getDrawable(this, "img_horizontal"));
      } else {
         logo.setImageDrawable(WayiUtils.getDrawable(this, "img_vertical"));
      }

      LinearLayout wayiLoginLlt = (LinearLayout)this.findViewById(WayiUtils.getViewId(this, "lltWayiLogin"));
      this.wayiLoginButton = (Button)this.findViewById(WayiUtils.getViewId(this, "btnWayiLogin"));
      this.wayiLoginButton.setTag("btnWayiLogin");
      this.wayiLoginButton.setOnClickListener(this.clickListener);
      LinearLayout facebookLoginLlt = (LinearLayout)this.findViewById(WayiUtils.getViewId(this, "lltFacebookLogin"));
      this.facebookLoginButton = (Button)this.findViewById(WayiUtils.getViewId(this, "btnFacebookLogin"));
      this.facebookLoginButton.setTag("btnFacebookLogin");
      this.facebookLoginButton.setOnClickListener(this.clickListener);
      LinearLayout googleLoginLlt = (LinearLayout)this.findViewById(WayiUtils.getViewId(this, "lltGoogleLogin"));
      this.googleLoginButton = (Button)this.findViewById(WayiUtils.getViewId(this, "btnGoogleLogin"));
      this.googleLoginButton.setTag("btnGoogleLogin");
      this.googleLoginButton.setOnClickListener(this.clickListener);
      this.quickLoginButton = (Button)this.findViewById(WayiUtils.getViewId(this, "btnQuickLogin"));
      this.quickLoginButton.setTag("btnQuickLogin");
      this.quickLoginButton.setOnClickListener(this.clickListener);
      // The logo's tag routes its taps to toggleDebugLog.
      logo.setTag("ivLogo");
      logo.setOnClickListener(this.clickListener);
      // Sizes are design units scaled by screenScale: 105 by 105 for each login button, 333 by 65
      // for quick login, and 347 by 317 for the logo.
      WayiUtils.scaleView(105.0F, 105.0F, this.wayiLoginButton, this.screenScale);
      WayiUtils.scaleView(105.0F, 105.0F, this.facebookLoginButton, this.screenScale);
      WayiUtils.scaleView(105.0F, 105.0F, this.googleLoginButton, this.screenScale);
      WayiUtils.scaleView(333.0F, 65.0F, this.quickLoginButton, this.screenScale);
      WayiUtils.scaleView(347.0F, 317.0F, logo, this.screenScale);
      // Each flag hides a whole row.
      if(!LoginFlow.showWayiLogin) {
         wayiLoginLlt.setVisibility(View.GONE);
      }

      if(!LoginFlow.showFacebookLogin) {
         facebookLoginLlt.setVisibility(View.GONE);
      }

      if(!LoginFlow.showGoogleLogin) {
         googleLoginLlt.setVisibility(View.GONE);
      }

      if(!LoginFlow.showQuickLogin) {
         this.quickLoginButton.setVisibility(View.GONE);
      }

   }

   /**
    * Verifies the saved uid and token with the easy-register check; DefaultLoginCallback stamps
    * type 3 on the result.
    */
   private void loginWithSavedAccount(LoginInfo savedInfo) {
      this.progressDialog.show();
      AccountSdk.easyRegisterVerifyAccessToken(this, savedInfo.uid, savedInfo.accessToken, new DefaultLoginCallback(this));
   }

   /**
    * Verifies the token only. TypedLoginCallback writes loginType back onto the result, so a
    * stored type 2 is completed as type 2.
    */
   private void loginWithType(LoginInfo savedInfo, int loginType) {
      this.progressDialog.show();
      AccountSdk.verifyAccessToken(this, savedInfo.accessToken, new TypedLoginCallback(this, loginType));
   }

   private void initProgressDialog() {
      this.progressDialog = new ProgressDialog(this);
      this.progressDialog.setIndeterminate(true);
      // Neither Back nor a tap outside closes it, so only the callbacks and onDestroy dismiss it.
      this.progressDialog.setCancelable(false);
      this.progressDialog.setCanceledOnTouchOutside(false);
      this.progressDialog.setIndeterminateDrawable(WayiUtils.getDrawable(this, "progress_dialog_icon_drawable_animation"));
      this.progressDialog.setMessage(WayiUtils.getString(this, "please_wait"));
   }

   /**
    * The launching intent must carry extras. If showQuick is true, the stored login is resumed;
    * otherwise the quick-login button is hidden even when LoginFlow.showQuickLogin allows it.
    */
   private void showQuickLoginIfRequested() {
      Bundle bundle = this.getIntent().getExtras();
      boolean showQuick = bundle.getBoolean("showQuick");
      if(showQuick) {
         this.resumeStoredLogin();
      } else {
         this.quickLoginButton.setVisibility(View.GONE);
      }

   }

   /**
    * Types 1, 2 and 4 verify the token alone, type 3 uses uid and token, and type 0 only logs. Any
    * other stored value does nothing.
    */
   final void resumeStoredLogin() {
      LoginInfo savedInfo = SdkUtils.loadLoginInfo(this);
      switch(savedInfo.loginType) {
      case 0:
         AccountSdk.log("未登入");
         break;
      case 1:
         this.loginWithType(savedInfo, savedInfo.loginType);
         break;
      case 2:
         this.loginWithType(savedInfo, savedInfo.loginType);
         break;
      case 3:
         this.loginWithSavedAccount(savedInfo);
         break;
      case 4:
         this.loginWithType(savedInfo, savedInfo.loginType);
      }

   }

   // Every fifth tap on the logo toggles the SDK debug log.
   final void toggleDebugLog() {
      ++this.tapCount;
      if(this.tapCount % 5 == 0) {
         // When debugLogShown is false the log is turned on, and then the flag flips, so taps 5 and
         // 10 alternate on and off.
         if(!LoginFlow.debugLogShown) {
            AccountSdk.enableDebug();
            Toast.makeText(this, "show log, lib：" + AccountSdk.getVersion() + " sdk：20160804", Toast.LENGTH_SHORT).show();
         } else {
            AccountSdk.disableDebug();
            Toast.makeText(this, "hide log, lib：" + AccountSdk.getVersion() + " sdk：20160804", Toast.LENGTH_SHORT).show();
         }

         LoginFlow.debugLogShown = !LoginFlow.debugLogShown;
      }

   }

   final void startAccountLogin() {
      SdkUtils.startLogin(this, "", "", false);
   }

   /**
    * Without a loginListener the tap does nothing and the screen stays open. With one, the host
    * takes over Facebook login and this screen closes.
    */
   final void loginWithFacebook() {
      if(LoginFlow.loginListener != null) {
         LoginFlow.loginListener.clickFacebook();
         this.finish();
      }

   }

   /**
    * Same as loginWithFacebook, but for Google.
    */
   final void loginWithGoogle() {
      if(LoginFlow.loginListener != null) {
         LoginFlow.loginListener.clickGoogle();
         this.finish();
      }

   }

   /**
    * The prompt's read button goes to NoRegIdDialogListener. Its create button goes to
    * createAccountListener, which requests a new quick account.
    */
   final void showQuickLoginPrompt() {
      WayiUtils.showConfirmDialog(this, WayiUtils.getString(this, "prompt"), WayiUtils.getString(this, "prompt_create_noregid"), WayiUtils.getString(this, "read_noregid"), new NoRegIdDialogListener(this), WayiUtils.getString(this, "create_noregid"), this.createAccountListener);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Any child returning RESULT_OK ends this screen with RESULT_OK too, whatever the request
      // code.
      if(resultCode == RESULT_OK) {
         this.setResult(RESULT_OK);
         this.finish();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.initViews();
      // Order matters: showQuickLoginIfRequested may show progressDialog and touches
      // quickLoginButton, so both must exist first.
      this.initProgressDialog();
      this.showQuickLoginIfRequested();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Dismissing here keeps the dialog from outliving the activity's window.
      this.progressDialog.dismiss();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         // uid and accessToken must be non-null for the checks below.
         LoginInfo savedInfo = SdkUtils.loadLoginInfo(this);
         // A stored non-zero type with its saved uid and token logs in with them, and type 0 asks
         // to confirm leaving the game. A non-zero type without them just closes the screen.
         if(savedInfo.loginType == 0 || !savedInfo.uid.equals("") && !savedInfo.accessToken.equals("")) {
            if(savedInfo.loginType != 0) {
               if(savedInfo.loginType != 3) {
                  this.loginWithType(savedInfo, savedInfo.loginType);
               } else {
                  this.loginWithSavedAccount(savedInfo);
               }
            } else {
               // LoginSuccessDialogListener, paired with the confirm label, receives the stored
               // info.
               WayiUtils.showConfirmDialog(this, WayiUtils.getString(this, "prompt"), WayiUtils.getString(this, "finish_game"), WayiUtils.getString(this, "determine"), new LoginSuccessDialogListener(this, savedInfo), WayiUtils.getString(this, "cancel"), null);
            }
         } else {
            this.finish();
         }
      }

      // false is returned for every key, Back included, after any handling above.
      return false;
   }
}
