/*
 * Handles results the same way as DefaultLoginCallback, but for the quick-login request made from
 * the prompt dialog. It reaches StartActivity's progressDialog through the dialog listener that
 * created it.
 */
package com.velnotro.wayisdk.login;

import android.widget.Toast;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.helper.SdkUtils;

class QuickLoginCallback implements ResponseCallbacks.LoginResultCallback {
   final QuickLoginDialogListener parent;

   QuickLoginCallback(QuickLoginDialogListener parent) {
      this.parent = parent;
   }

   @Override
   public void onResult(LoginInfo response) {
      this.parent.activity.progressDialog.dismiss();
      // Type 3 marks the result so that a later resume takes the loginWithSavedAccount path.
      response.loginType = 3;
      SdkUtils.finishLogin(this.parent.activity, response);
   }

   @Override
   public void onResult(ApiResponse response) {
      this.parent.activity.progressDialog.dismiss();
      Toast.makeText(this.parent.activity, response.message, Toast.LENGTH_LONG).show();
   }
}
