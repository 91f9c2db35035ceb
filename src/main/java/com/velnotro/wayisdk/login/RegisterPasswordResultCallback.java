/*
 * Handles the answer to setting the registration password. Both paths re-enable inputs and hide
 * the progress dialog. Failure alerts with the server message; success stores the phone number as
 * pid and shows a success dialog.
 */
package com.velnotro.wayisdk.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.wayisdk.model.WayiUtils;

class RegisterPasswordResultCallback implements ResponseCallbacks.RequestListener {
   final RegisterPasswordActivity activity;

   RegisterPasswordResultCallback(RegisterPasswordActivity activity) {
      this.activity = activity;
   }

   @Override
   public void failure(ApiResponse response) {
      this.activity.setInputsEnabled(true);
      this.activity.progressDialog.hide();
      WayiUtils.showAlertDialog(this.activity, WayiUtils.getString(this.activity, "password_error"), response.message, WayiUtils.getString(this.activity, "determine"), null);
   }

   @Override
   public void success(ApiResponse response) {
      this.activity.setInputsEnabled(true);
      this.activity.progressDialog.hide();
      // Preferences are kept per client under LoginInfo_ plus AccountSdk.clientId. A missing
      // phoneNumber yields "", and that empty string is what gets stored and returned.
      SharedPreferences settings = this.activity.getSharedPreferences("LoginInfo_" + AccountSdk.clientId, Context.MODE_PRIVATE);
      String accountName = settings.getString("phoneNumber", "");
      // commit writes synchronously, so pid is saved before the dialog appears.
      settings.edit().putString("pid", accountName).commit();
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      builder.setTitle(WayiUtils.getString(this.activity, "register_success"));
      builder.setIcon(android.R.drawable.ic_dialog_info);
      builder.setPositiveButton(WayiUtils.getString(this.activity, "determine"), new RegisterPasswordSuccessListener(this, accountName));
      AlertDialog dlg = builder.create();
      dlg.show();
   }
}
