package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velnotro.sdk.AccountSdk;

/**
 * A link in the agreement text: 1 opens the member rules page, 2 the law page.
 */
final class AgreementClickSpan extends ClickableSpan {
	private final Activity activity;
	private final int page;

	AgreementClickSpan(Activity activity, int page) {
		this.activity = activity;
		this.page = page;
	}

	@Override
	public void onClick(View widget) {
		String url = (page == 1) ? AccountSdk.getRulesUrl() : AccountSdk.getLawUrl();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
