/*
 * Replaces the WebView's JavaScript alert with a dialog built by WayiUtils. Its strings are looked
 * up by the keys prompt and determine.
 */
package com.velnotro.wayisdk.billing;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velnotro.wayisdk.model.WayiUtils;

/**
 * Shows the billing page's JavaScript alerts as native dialogs.
 */
final class BillingWebChromeClient extends WebChromeClient {
	private final WayiBillingActivity activity;

	BillingWebChromeClient(WayiBillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		WayiUtils.showAlertDialog(activity, WayiUtils.getString(activity, "prompt"), message,
				WayiUtils.getString(activity, "determine"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
		// true tells the WebView the alert is handled here, and the page stays blocked until the
		// button calls result.confirm().
		return true;
	}
}
