/*
 * Dismisses the binding warning dialog when its cancel button is clicked, so no binding is
 * started.
 */
package com.velnotro.wayisdk.model;

import android.view.View;

final class BindingCancelClickListener
  implements View.OnClickListener
{
	private final AccountChangeDialog dialog;

	BindingCancelClickListener(AccountChangeDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		dialog.dialog.dismiss();
	}
}
