/*
 * Handles the change-account button of an AccountChangeDialog built for a stored login.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.view.View;

import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.helper.SdkUtils;

final class AccountChangeClickListener
  implements View.OnClickListener
{
	private AccountChangeDialog dialog;
	private final LoginInfo loginResult;
	private final Activity activity;

	AccountChangeClickListener(AccountChangeDialog accountChangeDialog, LoginInfo loginResult, Activity activity)
	{
		this.dialog = accountChangeDialog;
		this.loginResult = loginResult;
		this.activity = activity;
	}

	@Override
  	public final void onClick(View v)
  	{
   		// Logins of type 3 or 0 first get a second dialog warning about the change, and its
   		// confirm button restarts the start flow; other types restart it at once through
   		// SdkUtils.startStart with false.
   		if ((loginResult.loginType==3) || (loginResult.loginType==0))
   		{
    			AccountChangeDialog cDialog = new AccountChangeDialog(activity);

   			 cDialog.setDescription(WayiUtils.getString(activity, "account_change_warn_message"));
   			 cDialog.topButton.setOnClickListener(new AccountChangeConfirmListener(cDialog, activity));
   			 cDialog.bottomButton.setOnClickListener(new AccountChangeCancelListener(cDialog));
   			 cDialog.dialog.show();
   		}
   		else
   		{
   			SdkUtils.startStart(activity, false);
   		}

   		// The original dialog is dismissed in both branches, after any warning dialog is shown.
   		dialog.dialog.dismiss();
  	}
}
