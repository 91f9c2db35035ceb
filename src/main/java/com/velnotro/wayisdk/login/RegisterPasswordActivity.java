/*
 * Password step of phone registration. validateAndSubmit checks both entries for blankness, format
 * and equality. On success it locks the form, shows a progress dialog and registers the account
 * through AccountSdk. The request uses the phone number, country code and SMS code that earlier
 * steps stored in the "LoginInfo_" plus clientId preferences. The click listener and result
 * callback receive this activity; password, progressDialog, setInputsEnabled and hideKeyboards are
 * package-visible for them.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.wayisdk.model.WayiUtils;

public class RegisterPasswordActivity extends Activity {

	private Button nextButton;
	private EditText passwordInput, passwordCheckInput;

	/**
	 * Overwritten by validateAndSubmit on every attempt, including failed ones. requestRegister
	 * sends whatever it holds.
	 */
	String password;
	private String passwordCheck;
	ProgressDialog progressDialog;

	private void initViews() {

		setContentView(WayiUtils.getLayoutId(RegisterPasswordActivity.this, "register_password_view"));
		WayiUtils.ScreenScale scale = WayiUtils.getScreenScale(RegisterPasswordActivity.this);

		passwordInput = (EditText) findViewById(WayiUtils.getViewId(RegisterPasswordActivity.this, "etPassword"));
		passwordCheckInput = (EditText) findViewById(WayiUtils.getViewId(RegisterPasswordActivity.this,
				"etPasswordRe"));
		nextButton = (Button) findViewById(WayiUtils.getViewId(RegisterPasswordActivity.this, "btnNext"));
		nextButton.setOnClickListener(new RegisterPasswordClickListener(RegisterPasswordActivity.this));

		WayiUtils.scaleView(333, 65, passwordInput, scale);
		WayiUtils.scaleView(333, 65, passwordCheckInput, scale);
		WayiUtils.scaleView(333, 65, nextButton, scale);

		progressDialog = new ProgressDialog(RegisterPasswordActivity.this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Drawable animation = WayiUtils.getDrawable(RegisterPasswordActivity.this,
				"progress_dialog_icon_drawable_animation");
		progressDialog.setIndeterminateDrawable(animation);

		progressDialog.setMessage(WayiUtils.getString(RegisterPasswordActivity.this, "verification"));

	}

	/**
	 * Locks or unlocks the button and both fields together. The progress dialog is separate and is
	 * not affected here.
	 */
	void setInputsEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
		passwordInput.setEnabled(enabled);
		passwordCheckInput.setEnabled(enabled);
	}

	/**
	 * 確認密碼是否合法
	 */
	public static boolean isValidPassword(String password) {
		boolean result = true;
		// Length is counted in UTF-16 chars, and 8 to 12 inclusive passes.
		int intLength = password.length();
		if ((intLength < 8) || (intLength > 12)) {

			// 長度小於8 大於12，fail
			result = false;
		} else {
			char[] pwdChar = password.toCharArray();
			boolean boolAlphabet = false;
			boolean boolNumber = false;
			for (int i = 0; i < pwdChar.length; i++) {
				// Letters are ASCII only, while Character.isDigit also accepts non-ASCII digits,
				// and other characters neither help nor fail. "abc12345" passes, "abcdefgh" lacks
				// a digit, and "12345678" lacks a letter.
				if ((pwdChar[i] >= 'A' && pwdChar[i] <= 'Z') || (pwdChar[i] >= 'a' && pwdChar[i] <= 'z')) {
					boolAlphabet = true;
				} else if (Character.isDigit(pwdChar[i])) {
					boolNumber = true;
				}
			}
			if (!boolAlphabet || !boolNumber) {

				// 無英、無數，Fail
				result = false;
			}
		}
		return result;
	}

	final void validateAndSubmit() {

		password = passwordInput.getText().toString();
		if (WayiUtils.isBlank(password)) {
			// no password input
			passwordInput.setText("");
			WayiUtils.showAlertDialog(RegisterPasswordActivity.this,
					WayiUtils.getString(RegisterPasswordActivity.this, "password_error"),
					WayiUtils.getString(RegisterPasswordActivity.this, "please_input_password"),
					WayiUtils.getString(RegisterPasswordActivity.this, "back"), null);
			return;
		}

		// check password again
		passwordCheck = passwordCheckInput.getText().toString();
		if (WayiUtils.isBlank(passwordCheck)) {

			passwordCheckInput.setText("");
			WayiUtils.showAlertDialog(RegisterPasswordActivity.this,
					WayiUtils.getString(RegisterPasswordActivity.this, "password_error"),
					WayiUtils.getString(RegisterPasswordActivity.this, "please_input_check_password"),
					WayiUtils.getString(RegisterPasswordActivity.this, "back"), null);
			return;
		}

		// Format is checked before equality, so a bad format clears both fields even when they
		// match.
		if (isValidPassword(password) == false) {

			// password input is invalid
			passwordInput.setText("");
			passwordCheckInput.setText("");
			WayiUtils.showAlertDialog(RegisterPasswordActivity.this,
					WayiUtils.getString(RegisterPasswordActivity.this, "password_error"),
					WayiUtils.getString(RegisterPasswordActivity.this, "password_format_error"),
					WayiUtils.getString(RegisterPasswordActivity.this, "back"), null);
		} else if ((password.equals(passwordCheck)) == false) {

			// two inputs are different
			passwordInput.setText("");
			passwordCheckInput.setText("");
			WayiUtils.showAlertDialog(RegisterPasswordActivity.this,
					WayiUtils.getString(RegisterPasswordActivity.this, "password_error"),
					WayiUtils.getString(RegisterPasswordActivity.this, "password_not_same"),
					WayiUtils.getString(RegisterPasswordActivity.this, "back"), null);

		} else {
			// The form stays locked until RegisterPasswordResultCallback answers, so a second tap
			// cannot send again.
			setInputsEnabled(false);
			progressDialog.show();
			requestRegister();
		}

	}

	private void requestRegister() {

		SharedPreferences sharedPreference = getSharedPreferences("LoginInfo_" + AccountSdk.clientId,
				Context.MODE_PRIVATE);
		String phoneNumber = sharedPreference.getString("phoneNumber", "");
		String countryCode = sharedPreference.getString("countryCode", "");
		// Reads the key "vaildate" that RegisterCheckActivity saved. A missing key yields an empty
		// string, which is sent as is.
		String smsAuth = sharedPreference.getString("vaildate", "");
		AccountSdk.registerAccount(RegisterPasswordActivity.this, phoneNumber, countryCode, smsAuth, password,
				new RegisterPasswordResultCallback(RegisterPasswordActivity.this));

	}

	/**
	 * The typed text is kept.
	 */
	final void hideKeyboards() {
		WayiUtils.hideKeyboard(RegisterPasswordActivity.this, passwordInput);
		WayiUtils.hideKeyboard(RegisterPasswordActivity.this, passwordCheckInput);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed so the dialog does not outlive the window if the activity closes while a
		// request is pending.
		progressDialog.dismiss();
	}
}
