/*
 * Button of the registration-success dialog: it returns the registered account and the activity's
 * password to the caller as RESULT_OK, then closes RegisterPasswordActivity.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class RegisterPasswordSuccessListener implements DialogInterface.OnClickListener {
   final RegisterPasswordResultCallback parent;
   private final String account;

   RegisterPasswordSuccessListener(RegisterPasswordResultCallback parent, String account) {
      this.parent = parent;
      this.account = account;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Returns RESULT_OK with account and password extras, the keys
      // WayiLoginActivity.onActivityResult reads, then closes.
      Intent resultIntent = new Intent();
      Bundle bundle = new Bundle();
      bundle.putString("account", this.account);
      // The password is read from the activity at click time, not when the dialog was built.
      bundle.putString("password", this.parent.activity.password);
      resultIntent.putExtras(bundle);
      this.parent.activity.setResult(Activity.RESULT_OK, resultIntent);
      this.parent.activity.finish();
   }
}
