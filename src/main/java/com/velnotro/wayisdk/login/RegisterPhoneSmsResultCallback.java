/*
 * Handles the answer to RegisterPhoneActivity's code request. Failure re-enables the controls and
 * hides the loading dialog before alerting; success saves the phone and continues.
 */
package com.velnotro.wayisdk.login;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.wayisdk.model.WayiUtils;

class RegisterPhoneSmsResultCallback implements ResponseCallbacks.RequestListener {
   final RegisterPhoneActivity activity;

   RegisterPhoneSmsResultCallback(RegisterPhoneActivity activity) {
      this.activity = activity;
   }

   @Override
   public void failure(ApiResponse response) {
      this.activity.setControlsEnabled(true);
      this.activity.loadingDialog.hide();
      // The 801 alert's button still proceeds to savePhoneAndContinue, as success does; other codes
      // only show an alert.
      if(response.code == 801) {
         WayiUtils.showAlertDialog(this.activity, WayiUtils.getString(this.activity, "register_error"), WayiUtils.getString(this.activity, "has_sms"), WayiUtils.getString(this.activity, "determine"), new RegisterPhoneSmsDialogListener(this));
      } else {
         WayiUtils.showAlertDialog(this.activity, WayiUtils.getString(this.activity, "register_error"), response.message, WayiUtils.getString(this.activity, "determine"), null);
      }

   }

   /**
    * Unlike failure, success neither re-enables the controls nor hides the loading dialog here.
    */
   @Override
   public void success(ApiResponse response) {
      this.activity.savePhoneAndContinue();
   }
}
