/*
 * Routes taps on the phone registration screen by String tag to showComboDialog, toggleAgree or
 * onNextClicked. A view with any other tag does nothing.
 */
package com.velnotro.wayisdk.login;

import android.view.View;

class RegisterPhoneClickListener implements View.OnClickListener {
   final RegisterPhoneActivity activity;

   RegisterPhoneClickListener(RegisterPhoneActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      String tag = (String)v.getTag();
      if(tag.equals("btnCombo")) {
         this.activity.showComboDialog();
      } else if(tag.equals("btnCheck")) {
         this.activity.toggleAgree();
      } else if(tag.equals("btnNext")) {
         this.activity.onNextClicked();
      }

   }
}
