package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.view.View;

import com.velnotro.response.LoginInfo;

/**
 * Two-button dialog used for account change and binding. The one-argument form is a blank confirm
 * box whose caller sets the description and button listeners.
 */
public class AccountChangeDialog extends BaseDialog
{
	public AccountChangeDialog(Activity activity)
	{
		super(activity);

		setTitle(WayiUtils.getString(activity, "prompt"));

		topButton.setText(WayiUtils.getString(activity, "determine"));
		bottomButton.setText(WayiUtils.getString(activity, "cancel"));
	}

	public AccountChangeDialog(Activity activity, LoginInfo loginResult)
	{
		super(activity);
		buildDialog(activity, loginResult);
	}

	private void buildDialog(final Activity activity, final LoginInfo loginResult)
	{
		// Registered accounts cannot be bound again, so only the change option is offered
		if ((loginResult.loginType != 3) && (loginResult.loginType != 0))
		{
			// Gone rather than invisible, so the layout collapses around the missing button.
			topButton.setVisibility(View.GONE);
			setDescription(WayiUtils.getString(activity, "account_change_message"));
		}
		// Listeners are attached even to a hidden button.
		topButton.setOnClickListener(new BindingDialogClickListener(this,activity,loginResult));
		bottomButton.setOnClickListener(new AccountChangeClickListener(this,loginResult,activity));
	}
}
