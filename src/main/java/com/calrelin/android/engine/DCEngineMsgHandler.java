/*
 * Carries engine requests over to the main looper. Every public method only posts a runnable, so
 * the caller's thread never touches views. showTextInput builds a one-field dialog and sends its
 * answer back to the engine as a TEXT_INPUT_RESULT platform event. The other requests are handed
 * to the account manager held by the platform context. textInputDialog is read and written only
 * inside posted runnables and dialog button callbacks, which all run on the main thread, so it
 * needs no locking.
 */
package com.calrelin.android.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engine requests arrive on the engine's thread. Each one is run on the main looper, where views
 * and other screens may be touched.
 */
public class DCEngineMsgHandler {
	private final PlatformContext platformContext;
	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The open text dialog, or null; at most one is kept, because showTextInput closes the
	 * previous one first.
	 */
	private AlertDialog textInputDialog;

	public DCEngineMsgHandler(PlatformContext platformContext, Activity activity) {
		this.platformContext = platformContext;
		this.activity = activity;
	}

	/**
	 * keyType: 0 text, 1 number, 2 phone, 3 e-mail, 4 password. A non-empty regExCharFilter keeps
	 * only the typed characters that match it; maxLength 0 or less means no limit.
	 */
	public void showTextInput(final String title, final String msg, final String okBtn, final String cancelBtn,
			final String defaultText, final String placeHolder, final String tag, final int maxLength,
			final int keyType, final String regExCharFilter) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Replaces any dialog still open, and the replaced dialog sends no result to the
				// engine.
				closeDialog();
				final EditText input = new EditText(activity);
				input.setSingleLine(true);
				input.setHint(placeHolder);
				input.setInputType(inputTypeFor(keyType));
				InputFilter charFilter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						// Tests each incoming character against the pattern on its own; with [0-9]
						// the text ab12 becomes 12. Returning null tells Android to accept the
						// source as it is, so a new sequence is returned only when something was
						// dropped.
						StringBuilder kept = new StringBuilder();
						for (int i = start; i < end; i++) {
							String c = String.valueOf(source.charAt(i));
							if (regExCharFilter.length() == 0 || c.matches(regExCharFilter)) {
								kept.append(c);
							}
						}
						return kept.length() == end - start ? null : kept;
					}
				};
				// The character filter runs before LengthFilter, so the limit counts only the kept
				// characters: with [0-9] and maxLength 6, x1234567890 becomes 123456.
				input.setFilters(maxLength > 0
						? new InputFilter[] { charFilter, new InputFilter.LengthFilter(maxLength) }
						: new InputFilter[] { charFilter });
				// Set after the filters, so the default text is filtered too.
				input.setText(defaultText);

				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				TextView message = new TextView(activity);
				message.setText(msg);
				layout.addView(message);
				layout.addView(input);

				// Not cancelable, so the dialog ends only through one of its two buttons,
				// closeTextInput or a new showTextInput.
				textInputDialog = new AlertDialog.Builder(activity)
						.setTitle(title)
						.setView(layout)
						.setCancelable(false)
						.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendTextInputResult(tag, input.getText().toString(), false);
							}
						})
						.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendTextInputResult(tag, null, true);
							}
						})
						.create();
				textInputDialog.show();
			}
		});
	}

	public void closeTextInput() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		});
	}

	public void wayiLogin() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				platformContext.wayiManager.login();
			}
		});
	}

	public void openAccountSetting() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				platformContext.wayiManager.openAccountSetting();
			}
		});
	}

	public void openCustomerService(final String gameID) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				platformContext.wayiManager.openCustomerService(gameID);
			}
		});
	}

	public void addBillingLog(final String itemID, final String title, final String price, final String orderID,
			final String createTime, final String testing) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				platformContext.wayiManager.addBillingLog(itemID, title, price, orderID, createTime, testing);
			}
		});
	}

	private void closeDialog() {
		if (textInputDialog != null) {
			textInputDialog.dismiss();
			textInputDialog = null;
		}
	}

	private void sendTextInputResult(String tag, String text, boolean cancelled) {
		// The button has already dismissed the dialog; clearing the field keeps a later
		// closeDialog from dismissing it a second time.
		textInputDialog = null;
		JSONObject data = new JSONObject();
		try {
			data.put("tag", tag);
			// cancelled is always present, while text is left out on cancel. If a put fails, the
			// event is still sent with the keys added so far.
			data.put("cancelled", cancelled);
			if (text != null) {
				data.put("text", text);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "TEXT_INPUT_RESULT", data);
	}

	private static int inputTypeFor(int keyType) {
		// Any keyType other than 1 to 4 gives plain text.
		switch (keyType) {
		case 1:
			return InputType.TYPE_CLASS_NUMBER;
		case 2:
			return InputType.TYPE_CLASS_PHONE;
		case 3:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		case 4:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		default:
			return InputType.TYPE_CLASS_TEXT;
		}
	}
}
