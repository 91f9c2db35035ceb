/*
 * Handles the bind button of an AccountChangeDialog by replacing it with a confirmation dialog
 * that warns about binding.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.view.View;

import com.velnotro.response.LoginInfo;

final class BindingDialogClickListener
  implements View.OnClickListener
{
	private AccountChangeDialog accountChangeDialog;
	private final Activity activity;
	private final LoginInfo loginResult;

	BindingDialogClickListener(AccountChangeDialog accountChangeDialog, Activity activity, LoginInfo loginResult)
	{
		this.accountChangeDialog = accountChangeDialog;
		this.activity = activity;
		this.loginResult = loginResult;
	}

	@Override
	public final void onClick(View v)
 	{
  		// This dialog is built with the one-argument constructor, so both buttons stay visible;
  		// confirm opens BindingAccountActivity and cancel only closes the dialog.
  		AccountChangeDialog confirmDialog = new AccountChangeDialog(activity);

  		confirmDialog.setDescription(WayiUtils.getString(activity, "account_binging_warn_message"));
  		confirmDialog.topButton.setOnClickListener(new BindingAccountClickListener(confirmDialog,activity, loginResult));
  		confirmDialog.bottomButton.setOnClickListener(new BindingCancelClickListener(confirmDialog));
  		confirmDialog.dialog.show();
  		// The first dialog is dismissed only after the new one is shown.
  		accountChangeDialog.dialog.dismiss();
 	}
}
