/*
 * Reacts to a dialog button in StartActivity by checking the stored login.
 */
package com.velnotro.wayisdk.login;

import android.content.DialogInterface;

import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.helper.SdkUtils;
import com.velnotro.wayisdk.model.WayiUtils;

class NoRegIdDialogListener implements DialogInterface.OnClickListener {
  final StartActivity activity;

  NoRegIdDialogListener(StartActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    LoginInfo loginInfo = SdkUtils.loadLoginInfo(activity);

    // The user is prompted to create an account only when both the stored uid and the access token
    // are empty strings, and the activity's createAccountListener is set on that button; any other
    // stored state resumes that login.
    if (loginInfo.uid.equals("") && loginInfo.accessToken.equals("")) {
      WayiUtils.showAlertDialog(activity, WayiUtils.getString(activity, "prompt"),
          WayiUtils.getString(activity, "no_noregid_create_noregid"),
          WayiUtils.getString(activity, "create_noregid"), activity.createAccountListener);
    } else {
      activity.resumeStoredLogin();
    }
  }
}
