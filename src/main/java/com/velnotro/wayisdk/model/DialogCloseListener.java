/*
 * Dismisses a BaseDialog when its close button is clicked; every BaseDialog wires one in its
 * constructor.
 */
package com.velnotro.wayisdk.model;

import android.view.View;

final class DialogCloseListener
  implements View.OnClickListener
{
	private BaseDialog baseDialog;

	DialogCloseListener(BaseDialog baseDialog)
	{
		this.baseDialog = baseDialog;
	}

	@Override
	public final void onClick(View v)
	{
		baseDialog.dialog.dismiss();
	}
}
