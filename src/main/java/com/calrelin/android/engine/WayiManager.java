/*
 * Links the account SDK's LoginFlow to the engine. Engine requests open LoginFlow screens with
 * this object as the listener. The listener callbacks turn a login success into a
 * WAYI_LOGIN_SUCCESS platform event and a binding error into WAYI_BINDING_ERROR. Social sign-in
 * goes through LoginManager: clickFacebook starts it, and onActivityResult feeds its result into
 * LoginFlow.loginWithProgress, which leads on to loginSuccess.
 */
package com.calrelin.android.engine;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.model.LoginFlow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's side of the account SDK: opens its screens for the engine and reports login and
 * binding results back to the engine as platform events.
 */
public class WayiManager implements LoginFlow.LoginListener {
	private final PlatformContext platformContext;
	private final Activity activity;

	public WayiManager(PlatformContext platformContext, Activity activity) {
		this.platformContext = platformContext;
		this.activity = activity;
	}

	public void login() {
		LoginFlow.startLogin(activity, this);
	}

	public void openAccountSetting() {
		LoginFlow.showAccountDialog(activity, this);
	}

	public void openCustomerService(String gameID) {
		LoginFlow.openCustomerService(activity, gameID, "", this);
	}

	/**
	 * The purchase goes to the account server's transaction log with the stored token and uid.
	 */
	public void addBillingLog(String itemID, String title, String price, String orderID, String createTime, String testing) {
		// Three of the log fields are passed as empty strings. The outcome is only logged, and the
		// engine hears nothing back either way.
		LoginFlow.transactionLog(activity, itemID, title, price, orderID, createTime, "", testing, "",
				new ResponseCallbacks.RequestListener() {
					@Override
					public void failure(ApiResponse response) {
						Log.e("WayiManager", "billing log failed: " + response.code + " " + response.message);
					}

					@Override
					public void success(ApiResponse response) {
						Log.d("WayiManager", "billing log sent");
					}
				});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is the only path by which a sign-in result reaches LoginManager, so the hosting
		// activity has to forward its results here.
		LoginManager.onActivityResult(requestCode, resultCode, data, new LoginManager.Callback() {
			@Override
			public void onSuccess(String userId, String accessToken) {
				LoginFlow.loginWithProgress(activity, userId, accessToken, WayiManager.this);
			}

			@Override
			public void onCancel() {
				// A cancelled sign-in clears LoginFlow's static bindingPending flag and sends no
				// event to the engine.
				LoginFlow.bindingPending = false;
			}
		});
	}

	@Override
	public void loginSuccess(LoginInfo loginResult) {
		JSONObject data = new JSONObject();
		try {
			// A failed put leaves only the keys added so far, and the event is still enqueued.
			data.put("uid", loginResult.uid);
			data.put("accessToken", loginResult.accessToken);
			data.put("loginType", loginResult.loginType);
			data.put("nickname", loginResult.nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "WAYI_LOGIN_SUCCESS", data);
	}

	@Override
	public void bindingError(int errorCode, String errorMsg) {
		JSONObject data = new JSONObject();
		try {
			data.put("code", errorCode);
			data.put("msg", errorMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "WAYI_BINDING_ERROR", data);
	}

	@Override
	public void clickFacebook() {
		LoginManager.logIn(activity);
	}

	@Override
	public void clickGoogle() {
		// The game hides the Google row (LoginFlow.hideGoogleLogin), so no Google sign-in is
		// offered.
		Log.d("WayiManager", "Google login is disabled");
	}
}
