/*
 * One click listener for the register-check screen, which passes each click to
 * RegisterCheckActivity according to the view's String tag.
 */
package com.velnotro.wayisdk.login;

import android.view.View;

class RegisterCheckClickListener implements View.OnClickListener {
   final RegisterCheckActivity activity;

   RegisterCheckClickListener(RegisterCheckActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      // Routes by the String tags set in RegisterCheckActivity.initViews.
      String tag = (String)v.getTag();
      // Any other tag is ignored.
      if(tag.equals("btnNext")) {
         this.activity.onNextClicked();
      } else if(tag.equals("tvCustomerService")) {
         this.activity.onCustomerServiceClicked();
      }

   }
}
