/*
 * Dispatches taps on StartActivity's views by String tag: the Wayi, Facebook, Google and
 * quick-login buttons, and the logo. The tags set in initViews must match these literals exactly,
 * or the tap is ignored.
 */
package com.velnotro.wayisdk.login;

import android.view.View;

class StartClickListener implements View.OnClickListener {
   final StartActivity activity;

   StartClickListener(StartActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      String tag = (String)v.getTag();
      if(tag.equals("btnWayiLogin")) {
         this.activity.startAccountLogin();
      } else if(tag.equals("btnFacebookLogin")) {
         this.activity.loginWithFacebook();
      } else if(tag.equals("btnGoogleLogin")) {
         this.activity.loginWithGoogle();
      } else if(tag.equals("btnQuickLogin")) {
         this.activity.showQuickLoginPrompt();
      } else if(tag.equals("ivLogo")) {
         this.activity.toggleDebugLog();
      }

   }
}
