/*
 * Receives incoming SMS broadcasts and puts the first check code it finds into
 * RegisterCheckActivity.checkCodeInput.
 */
package com.velnotro.wayisdk.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the check code from an incoming SMS: the first run of 4 to 8 digits in its text.
 */
class SmsReceiver extends BroadcastReceiver {
	/**
	 * find() takes the first run of digits and is greedy: in 1234567890 it yields 12345678, and in
	 * code 4829 it yields 4829.
	 */
	private static final Pattern CODE = Pattern.compile("\\d{4,8}");
	final RegisterCheckActivity activity;

	SmsReceiver(RegisterCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		for (SmsMessage message : messages) {
			if (message == null) {
				continue;
			}
			Matcher matcher = CODE.matcher(message.getMessageBody());
			if (matcher.find()) {
				activity.checkCodeInput.setText(matcher.group());
				// The first message with a match wins, and later messages are not scanned.
				return;
			}
		}
	}
}
