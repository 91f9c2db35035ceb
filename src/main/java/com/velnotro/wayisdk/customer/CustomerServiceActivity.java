/*
 * Customer-service form screen. onCreate reads gameNo and serverName from the launching intent,
 * and closes itself with a toast unless there is a current user with a nonzero loginType and a
 * nickname, and a game number. Otherwise it inflates and scales the form and builds the progress
 * dialog. ConfirmClickListener then calls submitRequest, which sends the form plus the current
 * user's nickname and uid through AccountSdk. SendResultCallback dismisses the dialog and may
 * finish the activity, so initProgressDialog must run before any submit can happen.
 */
package com.velnotro.wayisdk.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.wayisdk.model.LoginFlow;
import com.velnotro.wayisdk.model.WayiUtils;

public class CustomerServiceActivity extends Activity {

	private String gameNo, serverName;

	EditText nameInput, phoneInput, mailInput, roleIdInput, questionInput;
	ProgressDialog progressDialog;

	/**
	 * Built during field initialisation, before onCreate, and it only stores the activity
	 * reference, so views are first touched on a click.
	 */
	private View.OnClickListener confirmListener = new ConfirmClickListener(CustomerServiceActivity.this);

	@SuppressWarnings("deprecation")
	private void initViews() {

		setContentView(WayiUtils.getLayoutId(CustomerServiceActivity.this, "customer_service_view"));
		WayiUtils.ScreenScale scale = WayiUtils.getScreenScale(CustomerServiceActivity.this);

		nameInput = (EditText) findViewById(WayiUtils.getViewId(CustomerServiceActivity.this, "etName"));
		phoneInput = (EditText) findViewById(WayiUtils.getViewId(CustomerServiceActivity.this, "etPhone"));
		mailInput = (EditText) findViewById(WayiUtils.getViewId(CustomerServiceActivity.this, "etMail"));
		roleIdInput = (EditText) findViewById(WayiUtils.getViewId(CustomerServiceActivity.this, "etRoleID"));
		questionInput = (EditText) findViewById(WayiUtils.getViewId(CustomerServiceActivity.this, "etQuestion"));
		Button confirmButton = (Button) findViewById(WayiUtils.getViewId(CustomerServiceActivity.this, "btnConfirm"));
		confirmButton.setOnClickListener(confirmListener);

		TextView noticeTextView = (TextView) findViewById(WayiUtils.getViewId(CustomerServiceActivity.this,
				"tvNotice"));
		String noticeTextViewText = noticeTextView.getText().toString();
		// Passes the notice text from the layout through toHalfWidth and then
		// normalizePunctuation. ContactCustomerServiceActivity applies the same pass to its
		// labels.
		noticeTextView.setText(WayiUtils.normalizePunctuation(WayiUtils.toHalfWidth(noticeTextViewText)));
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(WayiUtils.getViewId(CustomerServiceActivity.this,
				"rltBottom"));

		// Raw display size, read through the deprecated getWidth and getHeight calls that the
		// annotation on initViews silences. It is only compared to pick the question box height.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int absoluteHeight = display.getHeight();
		int absoluteWidth = display.getWidth();

		// Each call gives scaleView a design width and height plus the screen scale. The inputs
		// and the button share 333 by 65; only the question box varies.
		WayiUtils.scaleView(333, 65, nameInput, scale);
		WayiUtils.scaleView(333, 65, phoneInput, scale);
		WayiUtils.scaleView(333, 65, mailInput, scale);
		WayiUtils.scaleView(333, 65, roleIdInput, scale);
		// taller question box in landscape
		if (absoluteWidth > absoluteHeight) {
			WayiUtils.scaleView(333, 261, questionInput, scale);
		} else {
			WayiUtils.scaleView(333, 156, questionInput, scale);
		}
		WayiUtils.scaleView(333, 65, confirmButton, scale);
		WayiUtils.scaleView(50, 300, bottomLayout, scale);

	}

	/**
	 * Empty means exactly zero length, so whitespace counts as filled. This differs from
	 * WayiUtils.isEmpty used in onCreate, which takes a String.
	 */
	final boolean isEmpty(EditText editText) {
		return editText.getText().toString().equals("");
	}

	private void initProgressDialog() {

		progressDialog = new ProgressDialog(CustomerServiceActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		// Neither back nor an outside touch can close it. Only SendResultCallback's dismiss does.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Drawable animation = WayiUtils.getDrawable(CustomerServiceActivity.this,
				"progress_dialog_icon_drawable_animation");
		progressDialog.setIndeterminateDrawable(animation);
		progressDialog.setMessage(WayiUtils.getString(CustomerServiceActivity.this, "sending"));
	}

	final void submitRequest() {

		progressDialog.show();
		// LoginFlow.currentUser is read again at send time, so it must still be set when the user
		// taps confirm.
		AccountSdk.customerServiceCenter(CustomerServiceActivity.this, LoginFlow.currentUser.nickname,
				nameInput.getText().toString(), phoneInput.getText().toString(), mailInput.getText().toString(),
				gameNo, serverName, roleIdInput.getText().toString(), LoginFlow.currentUser.uid,
				questionInput.getText().toString(), new SendResultCallback(CustomerServiceActivity.this));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// getExtras returns null when the intent carries no extras, so the launcher must pass
		// extras containing gameNo.
		Bundle bundle = getIntent().getExtras();
		gameNo = bundle.getString("gameNo");
		serverName = bundle.getString("serverName");

		// Rejects a missing user, loginType 0, a missing game number or a missing nickname.
		// serverName is not checked and is sent as is.
		if (LoginFlow.currentUser == null || LoginFlow.currentUser.loginType == 0
				|| WayiUtils.isEmpty(gameNo) || WayiUtils.isEmpty(LoginFlow.currentUser.nickname)) {
			Toast.makeText(CustomerServiceActivity.this,
					WayiUtils.getString(CustomerServiceActivity.this, "parameter_incorrect"), Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			initViews();
			initProgressDialog();

			// Resize mode shrinks the form above the soft keyboard instead of letting the keyboard
			// cover the lower fields.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

}
