/*
 * Confirms an account change from the warning dialog: the dialog is dismissed first, then
 * SdkUtils.startStart is called with false, the same call the change button makes for other login
 * types.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.view.View;

import com.velnotro.wayisdk.helper.SdkUtils;

final class AccountChangeConfirmListener
  implements View.OnClickListener
{
	private final AccountChangeDialog dialog;
	private final Activity activity;

	AccountChangeConfirmListener(AccountChangeDialog dialog, Activity activity)
	{
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		this.dialog.dialog.dismiss();

		SdkUtils.startStart(activity, false);
	}
}
