/*
 * Receives the customer-service submit result. Both overloads dismiss the progress dialog and
 * toast the response message. Only a TextResponse whose text equals "K" also closes the form.
 */
package com.velnotro.wayisdk.customer;

import android.widget.Toast;

import com.velnotro.response.ApiResponse;
import com.velnotro.response.TextResponse;
import com.velnotro.request.ResponseCallbacks;

class SendResultCallback implements ResponseCallbacks.TextResultCallback {

	final CustomerServiceActivity activity;

	SendResultCallback(CustomerServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(TextResponse response) {

		activity.progressDialog.dismiss();

		Toast.makeText(activity, response.message, Toast.LENGTH_LONG).show();
		if (response.text.equals("K"))
			activity.finish();

	}
	
	@Override
	public void onResult(ApiResponse response) {

		activity.progressDialog.dismiss();

		Toast.makeText(activity, response.message, Toast.LENGTH_LONG).show();

	}
}
