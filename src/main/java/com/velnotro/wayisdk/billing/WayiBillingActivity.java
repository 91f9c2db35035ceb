/*
 * Shows the billing web page in a full-screen WebView for a user's access token. onCreate checks
 * the intent extras, shows a blocking progress dialog, clears cookies, sets up the WebView with
 * BillingWebViewClient and BillingWebChromeClient, and loads the billing URL. The client dismisses
 * the dialog and calls closeBilling when the close page starts loading. Back steps through the
 * WebView history before closing.
 */
package com.velnotro.wayisdk.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.wayisdk.model.WayiUtils;

public class WayiBillingActivity extends Activity {

	private WebView webView;
	/**
	 * Built from AccountSdk.baseUrl when the activity object is created; BillingWebViewClient
	 * compares page URLs against it.
	 */
	final String closeUrl = (AccountSdk.baseUrl + "/currency/mobile/close_webview");
	private String accessToken;
	private String otherArgument;


	/**
	 * Called by BillingWebViewClient on the close page and by the Back key once no history
	 * remains.
	 */
	final void closeBilling() {
		webView.stopLoading();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(WayiUtils.getLayoutId(this, "webview"));
		Bundle extras = getIntent().getExtras();
		accessToken = extras.getString("accessToken");
		// Without a token the screen shows an error toast and finishes before any WebView setup.
		if (accessToken == null) {
			Log.e("WayiSDK", "accessToken is null.");
			Toast.makeText(this, WayiUtils.getString(this, "parameter_incorrect"),Toast.LENGTH_LONG).show();
			finish();
			return;
		} else {
			otherArgument = extras.getString("otherArgument");
			if (otherArgument == null) {
				// otherArgument is appended verbatim after appid, so it must start with & to add
				// parameters, for example &lang=en.
				otherArgument = "";
			}
		}

		final ProgressDialog progDialog = new ProgressDialog(this);
		progDialog.setMessage(WayiUtils.getString(this, "please_wait"));
		progDialog.setIndeterminate(true);
		// The user cannot dismiss the dialog; only onPageFinished in BillingWebViewClient
		// dismisses it.
		progDialog.setCancelable(false);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setIndeterminateDrawable(WayiUtils.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		progDialog.show();

		// The sync manager instance is created before CookieManager is used, and all cookies are
		// removed so the page starts without earlier session cookies.
		CookieSyncManager.createInstance(WayiBillingActivity.this);
		CookieManager.getInstance().removeAllCookie();

		webView = (WebView) findViewById(WayiUtils.getViewId(this, "webView"));
		WebSettings webSettings = webView.getSettings();
		// JavaScript and wide-viewport overview mode let the billing page run its scripts and fit
		// the screen width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebViewClient(new BillingWebViewClient(this, progDialog));
		webView.setWebChromeClient(new BillingWebChromeClient(this));

		// Example: token abc and otherArgument &lang=en give
		// baseUrl/currency/mobile?access_token=abc&appid=<clientId>&lang=en.
		webView.loadUrl(AccountSdk.baseUrl + "/currency/mobile?access_token=" + accessToken + "&appid="
				+ AccountSdk.clientId + otherArgument);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes back in the WebView's history, and closes billing once there is none. Other
		// keys keep their default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && !webView.canGoBack()) {
			closeBilling();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
