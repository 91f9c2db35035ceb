/*
 * Routes taps on the account-binding screen to BindingAccountActivity by each view's String tag:
 * Wayi, Facebook or Google login, or registration. A tag matching none of these is ignored.
 */
package com.velnotro.wayisdk.login;

import android.view.View;

class BindingAccountClickListener implements View.OnClickListener {
   final BindingAccountActivity activity;

   BindingAccountClickListener(BindingAccountActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      // Every view using this listener needs a String tag, because a null tag would fail on
      // equals.
      String tag = (String)v.getTag();
      if(tag.equals("btnWayiLogin")) {
         this.activity.startWayiLogin();
      } else if(tag.equals("btnFacebookLogin")) {
         this.activity.startFacebookLogin();
      } else if(tag.equals("btnGoogleLogin")) {
         this.activity.startGoogleLogin();
      } else if(tag.equals("btnRegister")) {
         this.activity.startRegistration();
      }

   }
}
