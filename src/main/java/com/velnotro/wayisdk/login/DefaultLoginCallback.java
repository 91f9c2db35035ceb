/*
 * Completes a StartActivity login once the saved uid and token are verified. Success dismisses the
 * progress dialog and finishes login via SdkUtils; failure dismisses it and toasts the server
 * message.
 */
package com.velnotro.wayisdk.login;

import android.widget.Toast;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.helper.SdkUtils;

class DefaultLoginCallback implements ResponseCallbacks.LoginResultCallback {
   final StartActivity activity;

   DefaultLoginCallback(StartActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onResult(LoginInfo response) {
      this.activity.progressDialog.dismiss();
      // Type 3 is the stored type that resumeStoredLogin sends to loginWithSavedAccount.
      response.loginType = 3;
      SdkUtils.finishLogin(this.activity, response);
   }

   @Override
   public void onResult(ApiResponse response) {
      this.activity.progressDialog.dismiss();
      Toast.makeText(this.activity, response.message, Toast.LENGTH_LONG).show();
   }
}
