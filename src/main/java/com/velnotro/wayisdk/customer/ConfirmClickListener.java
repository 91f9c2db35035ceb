/*
 * Click handler for the customer-service confirm button. It checks that all five form fields of
 * the owning activity hold text. If any is empty it shows a short toast; otherwise it hands off to
 * submitRequest.
 */
package com.velnotro.wayisdk.customer;

import android.view.View;
import android.widget.Toast;

import com.velnotro.wayisdk.model.WayiUtils;

class ConfirmClickListener implements View.OnClickListener {

	final CustomerServiceActivity activity;

	ConfirmClickListener(CustomerServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// A field holding only spaces passes, because isEmpty compares against the empty string
		// exactly.
		if (activity.isEmpty(activity.nameInput) || activity.isEmpty(activity.phoneInput)
				|| activity.isEmpty(activity.mailInput) || activity.isEmpty(activity.roleIdInput)
				|| activity.isEmpty(activity.questionInput)) {
			Toast.makeText(activity.getApplication(), WayiUtils.getString(activity, "check_string"),
					Toast.LENGTH_SHORT).show();
		} else {
			activity.submitRequest();
		}

	}

}
