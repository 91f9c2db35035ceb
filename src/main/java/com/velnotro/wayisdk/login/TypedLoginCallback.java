/*
 * Completes a stored login after its token is verified. Success dismisses StartActivity's progress
 * dialog and finishes login via SdkUtils; failure dismisses it and toasts the server message.
 */
package com.velnotro.wayisdk.login;

import android.widget.Toast;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.helper.SdkUtils;

class TypedLoginCallback implements ResponseCallbacks.LoginResultCallback {
   final StartActivity activity;
   private final int loginType;

   TypedLoginCallback(StartActivity activity, int loginType) {
      this.activity = activity;
      this.loginType = loginType;
   }

   @Override
   public void onResult(LoginInfo response) {
      this.activity.progressDialog.dismiss();
      // The type the stored login had replaces the result's type, so a stored 4 stays 4.
      response.loginType = this.loginType;
      SdkUtils.finishLogin(this.activity, response);
   }

   @Override
   public void onResult(ApiResponse response) {
      this.activity.progressDialog.dismiss();
      Toast.makeText(this.activity, response.message, Toast.LENGTH_LONG).show();
   }
}
