/*
 * Starts account binding from the binding warning dialog. It dismisses the dialog and opens
 * BindingAccountActivity for a result, passing the stored login's uid under the key noregID.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.login.BindingAccountActivity;

final class BindingAccountClickListener
  implements View.OnClickListener
{
	private final AccountChangeDialog dialog;
	private final Activity activity;
	private final LoginInfo loginResult;

	BindingAccountClickListener(AccountChangeDialog dialog, Activity activity, LoginInfo loginResult)
	{
		this.dialog = dialog;
		this.activity = activity;
		this.loginResult = loginResult;
	}

	@Override
	public final void onClick(View v)
	{
		dialog.dialog.dismiss();

		Intent intent = new Intent(activity, BindingAccountActivity.class);
	          
	        Bundle bundle = new Bundle();
	        bundle.putString("noregID", loginResult.uid);

	        intent.putExtras(bundle);
	        // The result comes back through the calling activity's onActivityResult under request
	        // code 2.
	        activity.startActivityForResult(intent, 2);
	}
}
