package com.velnotro.wayisdk.login;

import android.view.View;

class RegisterPasswordClickListener implements View.OnClickListener {
   final RegisterPasswordActivity activity;

   RegisterPasswordClickListener(RegisterPasswordActivity activity) {
      this.activity = activity;
   }

   /**
    * Any click hides the keyboards first, then validates and submits; the clicked view is not
    * checked.
    */
   @Override
   public void onClick(View v) {
      this.activity.hideKeyboards();
      this.activity.validateAndSubmit();
   }
}
