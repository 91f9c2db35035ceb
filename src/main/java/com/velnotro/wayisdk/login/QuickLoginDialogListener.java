/*
 * Create-account button of the quick-login prompt: it shows StartActivity's progress dialog, then
 * requests easy-register user info. QuickLoginCallback dismisses the dialog on either result.
 */
package com.velnotro.wayisdk.login;

import android.content.DialogInterface;

import com.velnotro.sdk.AccountSdk;

class QuickLoginDialogListener implements DialogInterface.OnClickListener {
   final StartActivity activity;

   QuickLoginDialogListener(StartActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.progressDialog.show();
      AccountSdk.getEasyRegisterUserInfo(this.activity, new QuickLoginCallback(this));
   }
}
