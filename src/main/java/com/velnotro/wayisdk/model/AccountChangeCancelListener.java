/*
 * Dismisses the given AccountChangeDialog when its cancel button is clicked, with no other effect.
 */
package com.velnotro.wayisdk.model;

import android.view.View;

final class AccountChangeCancelListener
  implements View.OnClickListener
{
	private final AccountChangeDialog dialog;

	AccountChangeCancelListener(AccountChangeDialog dialog)
	{
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v)
 	{
  		dialog.dialog.dismiss();
 	}
}
