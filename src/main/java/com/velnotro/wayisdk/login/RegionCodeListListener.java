/*
 * Fills the phone screen's country name and dialling code from the chosen entry of otherCountries.
 */
package com.velnotro.wayisdk.login;

import android.content.DialogInterface;

import com.velnotro.wayisdk.helper.SdkUtils;

class RegionCodeListListener implements DialogInterface.OnClickListener {
   final RegisterPhoneActivity activity;

   RegionCodeListListener(RegisterPhoneActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // which indexes otherCountries, so that list must keep the dialog's item order; a code of 44
      // shows as "+44".
      SdkUtils item = (SdkUtils)this.activity.otherCountries.get(which);
      this.activity.countryText.setText(item.countryName);
      this.activity.countryCodeText.setText("+" + item.countryCode);
   }
}
