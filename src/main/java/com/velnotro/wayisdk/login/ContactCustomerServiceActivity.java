/*
 * Static contact screen. It inflates the contact layout and rewrites the mail and phone labels
 * from that layout through toHalfWidth and then normalizePunctuation. It has no inputs or actions
 * of its own.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnotro.wayisdk.model.WayiUtils;

public class ContactCustomerServiceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WayiUtils.getLayoutId(ContactCustomerServiceActivity.this, "contact_customer_service"));
		
		TextView mailTextView = (TextView)findViewById(WayiUtils.getViewId(ContactCustomerServiceActivity.this, "tvMail"));
		// Width conversion runs first, and punctuation normalizing works on its output.
		mailTextView.setText(WayiUtils.normalizePunctuation(WayiUtils.toHalfWidth(mailTextView.getText().toString())));
		
		TextView phoneTextView = (TextView)findViewById(WayiUtils.getViewId(ContactCustomerServiceActivity.this, "tvPhone"));
		phoneTextView.setText(WayiUtils.normalizePunctuation(WayiUtils.toHalfWidth(phoneTextView.getText().toString())));
	}
}
