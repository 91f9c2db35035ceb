/*
 * Verification-code step of phone registration. It shows the stored phone number with its country
 * code and listens for incoming SMS while open. On Next it saves the typed code and opens
 * RegisterPasswordActivity for a result, and a successful result is handed straight back to this
 * activity's caller with its data. Phone number, country code and code all live in the
 * "LoginInfo_" plus clientId preferences, shared with the password step.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.wayisdk.model.WayiUtils;
import com.velnotro.wayisdk.helper.SdkUtils;

public class RegisterCheckActivity extends Activity {

	/**
	 * The platform broadcast action for a received SMS, used to register smsReceiver in onCreate.
	 */
	final private String smsAction = "android.provider.Telephony.SMS_RECEIVED";

	private TextView phoneText;
	EditText checkCodeInput;

	private View.OnClickListener clickListener = new RegisterCheckClickListener(this);

	private BroadcastReceiver smsReceiver = new SmsReceiver(this);

	private void initViews() {

		setContentView(WayiUtils.getLayoutId(RegisterCheckActivity.this, "register_check_view"));
		WayiUtils.ScreenScale scale = WayiUtils.getScreenScale(RegisterCheckActivity.this);

		phoneText = (TextView) findViewById(WayiUtils.getViewId(RegisterCheckActivity.this, "tvPhone"));
		checkCodeInput = (EditText) findViewById(WayiUtils.getViewId(RegisterCheckActivity.this,
				"etCheck"));

		Button nextButton = (Button) findViewById(WayiUtils.getViewId(RegisterCheckActivity.this,
				"btnNext"));
		nextButton.setTag("btnNext");
		nextButton.setOnClickListener(clickListener);
		
		TextView customerServiceTextView = (TextView)findViewById(WayiUtils.getViewId(RegisterCheckActivity.this, "tvCustomerService"));
		customerServiceTextView.setTag("tvCustomerService");
		customerServiceTextView.setOnClickListener(clickListener);

		WayiUtils.scaleView(333, 65, checkCodeInput, scale);
		WayiUtils.scaleView(333, 65, nextButton, scale);

		showPhoneNumber();

	}

	private void showPhoneNumber() {

		SharedPreferences sharedPreference = getSharedPreferences("LoginInfo_" + AccountSdk.clientId,
				Context.MODE_PRIVATE);
		String phoneNumber = sharedPreference.getString("phoneNumber", "");
		String countryCode = sharedPreference.getString("countryCode", "");
		// For country code 886, a leading 0 is dropped: "0912345678" becomes "+886912345678".
		// Other codes are shown exactly as stored.
		if (countryCode.equals("886")) {

			// drop the leading trunk zero of a local number
			if (phoneNumber.substring(0, 1).equals("0")) {
				phoneText.setText("+" + countryCode + phoneNumber.substring(1));
			} else {
				phoneText.setText("+" + countryCode + phoneNumber);
			}
		} else {
			phoneText.setText("+" + countryCode + phoneNumber);
		}
	}

	final void onNextClicked() {

		WayiUtils.hideKeyboard(RegisterCheckActivity.this, checkCodeInput);
		verifyAndProceed();

	}

	final void onCustomerServiceClicked() {

		SdkUtils.startContactService(RegisterCheckActivity.this);
	}

	private void verifyAndProceed() {

		String checkCode = checkCodeInput.getText().toString();
		// A blank code clears the field and shows an alert. Nothing is saved and no screen opens.
		if (WayiUtils.isBlank(checkCode)) {
			checkCodeInput.setText("");
			WayiUtils.showAlertDialog(RegisterCheckActivity.this,
					WayiUtils.getString(RegisterCheckActivity.this, "sms_error"),
					WayiUtils.getString(RegisterCheckActivity.this, "fill_verification_code"),
					WayiUtils.getString(RegisterCheckActivity.this, "back"), null);
		} else {
			// Saved under the key "vaildate", spelled exactly as RegisterPasswordActivity reads
			// it. commit writes synchronously, so the value is stored before the next screen
			// starts.
			getSharedPreferences("LoginInfo_" + AccountSdk.clientId, MODE_PRIVATE).edit()
					.putString("vaildate", checkCode).commit();
			// Request code 1 must match the check in onActivityResult.
			startActivityForResult(new Intent(RegisterCheckActivity.this, RegisterPasswordActivity.class),
					1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for request code 1 is forwarded. Anything else leaves the user
		// on this screen.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			RegisterCheckActivity.this.setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initViews();
		// Registration here is paired with unregisterReceiver in onDestroy, so the receiver lives
		// exactly as long as this activity.
		registerReceiver(smsReceiver, new IntentFilter(smsAction));
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

}
