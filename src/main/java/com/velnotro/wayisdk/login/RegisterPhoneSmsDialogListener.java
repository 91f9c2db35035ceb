/*
 * Button of the code-801 alert: it calls savePhoneAndContinue on the phone registration screen, as
 * a successful request does.
 */
package com.velnotro.wayisdk.login;

import android.content.DialogInterface;

class RegisterPhoneSmsDialogListener implements DialogInterface.OnClickListener {
   final RegisterPhoneSmsResultCallback parent;

   RegisterPhoneSmsDialogListener(RegisterPhoneSmsResultCallback parent) {
      this.parent = parent;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.parent.activity.savePhoneAndContinue();
   }
}
