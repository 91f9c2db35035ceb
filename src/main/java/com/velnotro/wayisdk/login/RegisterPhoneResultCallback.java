/*
 * Handles the phone registration check. Failure re-enables the controls and hides the loading
 * dialog before alerting; success records the dialling code, then calls sendCodeWithCountry.
 */
package com.velnotro.wayisdk.login;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.wayisdk.model.WayiUtils;

class RegisterPhoneResultCallback implements ResponseCallbacks.RequestListener {
   final RegisterPhoneActivity activity;

   RegisterPhoneResultCallback(RegisterPhoneActivity activity) {
      this.activity = activity;
   }

   @Override
   public void failure(ApiResponse response) {
      this.activity.setControlsEnabled(true);
      this.activity.loadingDialog.hide();
      // Code 1019 gets a confirm dialog whose cancel button closes the screen. Every other code
      // shows the server's message.
      if(response.code == 1019) {
         WayiUtils.showConfirmDialog(this.activity, WayiUtils.getString(this.activity, "register_error"), WayiUtils.getString(this.activity, "has_account"), WayiUtils.getString(this.activity, "determine"), null, WayiUtils.getString(this.activity, "cancel"), new RegisterPhoneFinishListener(this));
      } else {
         WayiUtils.showAlertDialog(this.activity, WayiUtils.getString(this.activity, "register_error"), response.message, WayiUtils.getString(this.activity, "back"), null);
      }

   }

   @Override
   public void success(ApiResponse response) {
      // substring(1) drops the "+" the list listeners prepend, so "+44" becomes "44"; the text
      // must be non-empty.
      RegisterPhoneActivity.countryCode = this.activity.countryCodeText.getText().toString().substring(1);
      this.activity.sendCodeWithCountry();
   }
}
