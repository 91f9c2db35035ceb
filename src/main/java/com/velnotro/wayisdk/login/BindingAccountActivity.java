/*
 * Offers ways to bind the current account: Wayi, Facebook and Google login buttons plus a register
 * button, each hidden according to the LoginFlow flags. BindingAccountClickListener routes taps
 * back to the start methods. Results that return through onActivityResult either bind at once
 * (request code 0) or start a login with a returned account and password (code 1). Facebook and
 * Google instead call LoginFlow.loginListener, set bindingPending and close this screen.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.model.LoginFlow;
import com.velnotro.wayisdk.model.WayiUtils;
import com.velnotro.wayisdk.helper.SdkUtils;

public class BindingAccountActivity extends Activity {

	/**
	 * Read from the intent extra "noregID". On request code 0 it replaces the current user's uid
	 * before binding.
	 */
	private String noRegId;
	ProgressDialog progressDialog;
	LoginInfo accountInfo;

	/**
	 * One listener is shared by all four buttons, which it can tell apart only by the tag string
	 * set on each.
	 */
	private View.OnClickListener clickListener = new BindingAccountClickListener(BindingAccountActivity.this);

	private void readNoRegId() {

		// Throws if the launching intent has no extras, so launchers must supply them.
		noRegId = getIntent().getExtras().getString("noregID");
	}

	private void submitBinding(LoginInfo accountInfo) {

		progressDialog.show();
		// Only the uid and access token are sent. The whole info object also goes to
		// BindingResultCallback.
		AccountSdk.bindEasyRegisterUserInfo(BindingAccountActivity.this, accountInfo.uid, accountInfo.accessToken,
				new BindingResultCallback(BindingAccountActivity.this, accountInfo));

	}

	private void initViews() {

		setContentView(WayiUtils.getLayoutId(BindingAccountActivity.this, "activity_binding_account"));
		WayiUtils.ScreenScale scale = WayiUtils.getScreenScale(BindingAccountActivity.this);

		LinearLayout lltWayiLogin = (LinearLayout) findViewById(WayiUtils.getViewId(BindingAccountActivity.this,
				"lltWayiLogin"));
		Button btnWayiLogin = (Button) findViewById(WayiUtils
				.getViewId(BindingAccountActivity.this, "btnWayiLogin"));
		btnWayiLogin.setTag("btnWayiLogin");
		btnWayiLogin.setOnClickListener(clickListener);

		LinearLayout lltFacebookLogin = (LinearLayout) findViewById(WayiUtils.getViewId(BindingAccountActivity.this,
				"lltFacebookLogin"));
		Button btnFacebookLogin = (Button) findViewById(WayiUtils.getViewId(BindingAccountActivity.this,
				"btnFacebookLogin"));
		btnFacebookLogin.setTag("btnFacebookLogin");
		btnFacebookLogin.setOnClickListener(clickListener);

		LinearLayout lltGoogleLogin = (LinearLayout) findViewById(WayiUtils.getViewId(BindingAccountActivity.this,
				"lltGoogleLogin"));
		Button btnGoogleLogin = (Button) findViewById(WayiUtils.getViewId(BindingAccountActivity.this, "btnGoogleLogin"));
		btnGoogleLogin.setTag("btnGoogleLogin");
		btnGoogleLogin.setOnClickListener(clickListener);

		Button btnRegister = (Button) findViewById(WayiUtils.getViewId(BindingAccountActivity.this, "btnRegister"));
		btnRegister.setTag("btnRegister");
		btnRegister.setOnClickListener(clickListener);

		WayiUtils.scaleView(105, 105, btnWayiLogin, scale);
		WayiUtils.scaleView(105, 105, btnFacebookLogin, scale);
		WayiUtils.scaleView(105, 105, btnGoogleLogin, scale);
		WayiUtils.scaleView(333, 65, btnRegister, scale);

		// showWayiLogin hides the register button too.
		if (!LoginFlow.showWayiLogin) {
			lltWayiLogin.setVisibility(View.GONE);
			btnRegister.setVisibility(View.GONE);
		}

		if (!LoginFlow.showFacebookLogin) {
			lltFacebookLogin.setVisibility(View.GONE);
		}

		if (!LoginFlow.showGoogleLogin) {
			lltGoogleLogin.setVisibility(View.GONE);
		}

		// A snapshot of four fields of LoginFlow.currentUser, which must be non-null here. Later
		// changes, such as the uid swap in onActivityResult, do not reach this copy.
		accountInfo = new LoginInfo();
		accountInfo.accessToken = LoginFlow.currentUser.accessToken;
		accountInfo.loginType = LoginFlow.currentUser.loginType;
		accountInfo.nickname = LoginFlow.currentUser.nickname;
		accountInfo.uid = LoginFlow.currentUser.uid;
	}

	private void initProgressDialog() {

		progressDialog = new ProgressDialog(BindingAccountActivity.this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Drawable animation = WayiUtils.getDrawable(BindingAccountActivity.this,
				"progress_dialog_icon_drawable_animation");
		progressDialog.setIndeterminateDrawable(animation);
		progressDialog.setMessage(WayiUtils.getString(BindingAccountActivity.this, "please_wait"));
	}

	final void startWayiLogin() {

		// Starts a login with empty account and password. onActivityResult calls the same helper
		// with real credentials.
		SdkUtils.startLogin(BindingAccountActivity.this, "", "", true);
	}

	final void startFacebookLogin() {

		// Without a listener nothing happens and the screen stays open. With one, the flag is set
		// after clickFacebook returns, then the screen closes, leaving the binding to code that
		// reads LoginFlow.bindingPending.
		if (LoginFlow.loginListener != null) {
			LoginFlow.loginListener.clickFacebook();
			LoginFlow.bindingPending = true;
			finish();
		}
	}

	final void startGoogleLogin() {

		if (LoginFlow.loginListener != null) {
			LoginFlow.loginListener.clickGoogle();
			LoginFlow.bindingPending = true;
			finish();
		}
	}

	final void startRegistration() {

		SdkUtils.startRegisterPhone(BindingAccountActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Non-OK results are ignored. Code 0 moves noRegId into the current user's uid and binds
		// that user. Code 1 reads "account" and "password" from the returned extras and starts a
		// login.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {
				LoginFlow.currentUser.uid = noRegId;
				submitBinding(LoginFlow.currentUser);
				break;
			}
			case 1:
				SdkUtils.startLogin(BindingAccountActivity.this, data.getExtras().getString("account"), data
						.getExtras().getString("password"), true);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		readNoRegId();
		initViews();
		initProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed so the dialog does not outlive the window when the activity closes during a
		// bind.
		progressDialog.dismiss();
	}
}
