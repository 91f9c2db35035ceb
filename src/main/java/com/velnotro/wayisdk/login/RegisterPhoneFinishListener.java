/*
 * Closes the phone registration screen when pressed. RegisterPhoneResultCallback pairs it with the
 * cancel label of its code-1019 prompt.
 */
package com.velnotro.wayisdk.login;

import android.content.DialogInterface;

class RegisterPhoneFinishListener implements DialogInterface.OnClickListener {
   final RegisterPhoneResultCallback parent;

   RegisterPhoneFinishListener(RegisterPhoneResultCallback parent) {
      this.parent = parent;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.parent.activity.finish();
   }
}
