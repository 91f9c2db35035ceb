/*
 * Item 0 of the option dialog opens the country list and item 1 the other-country list; any other
 * index does nothing.
 */
package com.velnotro.wayisdk.login;

import android.content.DialogInterface;

class RegisterPhoneOptionListener implements DialogInterface.OnClickListener {
   final RegisterPhoneActivity activity;

   RegisterPhoneOptionListener(RegisterPhoneActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if(which == 0) {
         this.activity.showCountryDialog();
      } else if(which == 1) {
         this.activity.showOtherCountryDialog();
      }

   }
}
