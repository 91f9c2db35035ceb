package com.velnotro.wayisdk.login;

import android.content.DialogInterface;

import com.velnotro.wayisdk.helper.SdkUtils;

class CountryCodeListListener implements DialogInterface.OnClickListener {
   final RegisterPhoneActivity activity;

   CountryCodeListListener(RegisterPhoneActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // which indexes countries, so the list must keep the dialog's item order. The code shows
      // with a "+" prefix, e.g. code 1 becomes "+1".
      SdkUtils item = (SdkUtils)this.activity.countries.get(which);
      this.activity.countryText.setText(item.countryName);
      this.activity.countryCodeText.setText("+" + item.countryCode);
   }
}
