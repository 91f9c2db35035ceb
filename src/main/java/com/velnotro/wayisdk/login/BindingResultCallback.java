/*
 * Handles the server's answer to an account-binding request for BindingAccountActivity. Both paths
 * dismiss the activity's progress dialog first. Success completes login with the LoginInfo given
 * at construction, and failure falls back to the activity's own accountInfo.
 */
package com.velnotro.wayisdk.login;

import android.widget.Toast;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.helper.SdkUtils;
import com.velnotro.wayisdk.model.LoginFlow;

class BindingResultCallback implements ResponseCallbacks.RequestListener {
   final BindingAccountActivity activity;
   private final LoginInfo loginInfo;

   BindingResultCallback(BindingAccountActivity activity, LoginInfo loginInfo) {
      this.activity = activity;
      this.loginInfo = loginInfo;
   }

   @Override
   public void failure(ApiResponse response) {
      this.activity.progressDialog.dismiss();
      Toast.makeText(this.activity, response.message, Toast.LENGTH_LONG).show();
      // Even on failure, the activity's accountInfo is saved and made LoginFlow.currentUser. The
      // host hears bindingError only when a loginListener is set.
      SdkUtils.saveLoginInfo(this.activity, this.activity.accountInfo);
      LoginFlow.currentUser = this.activity.accountInfo;
      if(LoginFlow.loginListener != null) {
         LoginFlow.loginListener.bindingError(response.code, response.message);
      }

      this.activity.finish();
   }

   @Override
   public void success(ApiResponse response) {
      this.activity.progressDialog.dismiss();
      SdkUtils.finishLogin(this.activity, this.loginInfo);
   }
}
