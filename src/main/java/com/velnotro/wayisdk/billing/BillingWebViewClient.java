/*
 * Watches billing page loads. It hides the loading dialog when a page finishes, closes the billing
 * screen when the close page starts loading, and lets LoginFlow.webCallback decide URL overrides.
 */
package com.velnotro.wayisdk.billing;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnotro.wayisdk.model.LoginFlow;

final class BillingWebViewClient extends WebViewClient { 
	private WayiBillingActivity activity;
	private final ProgressDialog dialog;

	BillingWebViewClient(WayiBillingActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		dialog.dismiss();
	}

	@Override
	public void onPageStarted(WebView view, final String url, Bitmap favicon) {
		// 打开关闭页时结束计费界面
		if (url.contains(activity.closeUrl)) {
			// The match is by substring, so the close URL with a query string appended also closes
			// the screen, followed by call(0) on the web callback.
			activity.closeBilling();
			if (LoginFlow.webCallback != null)
				LoginFlow.webCallback.call(0);
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL itself; with no callback, every
		// URL loads normally.
		if(LoginFlow.webCallback!=null){
			return LoginFlow.webCallback.shouldOverrideUrlLoading(url);
		}
		return false;
	}
}
