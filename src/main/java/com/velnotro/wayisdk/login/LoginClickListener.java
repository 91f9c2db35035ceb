/*
 * Dispatches clicks on the login screen's controls by each view's String tag, after hiding the
 * keyboard for both input fields.
 */
package com.velnotro.wayisdk.login;

import android.view.View;

import com.velnotro.wayisdk.model.WayiUtils;

class LoginClickListener implements View.OnClickListener {
  final WayiLoginActivity activity;

  LoginClickListener(WayiLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    WayiUtils.hideKeyboard(this.activity, this.activity.accountInput);
    WayiUtils.hideKeyboard(this.activity, this.activity.passwordInput);

    // Clicks that arrive while a request is loading are dropped, so a login cannot be submitted
    // twice; unknown tags do nothing.
    if (!this.activity.loading) {
      String action = (String) v.getTag();

      if (action.equals("btnLogin")) {
        activity.attemptLogin();
      } else if (action.equals("tvRegister")) {
        this.activity.openRegisterPhone();
      } else if (action.equals("tvLoginProblem")) {
        this.activity.openLoginProblem();
      }
    }
  }
}
