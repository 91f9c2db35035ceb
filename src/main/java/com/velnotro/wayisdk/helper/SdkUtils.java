/*
 * Helpers for the login flow. They store LoginInfo in private preferences named per
 * AccountSdk.clientId, start the login, start, register and customer-service screens, and manage a
 * file on external storage. finishLogin ties these together: it saves the info, publishes it as
 * LoginFlow.currentUser, notifies LoginFlow.loginListener and closes the calling activity with
 * RESULT_OK.
 */
package com.velnotro.wayisdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import com.velnotro.response.LoginInfo;
import com.velnotro.sdk.AccountSdk;
import com.velnotro.wayisdk.login.ContactCustomerServiceActivity;
import com.velnotro.wayisdk.login.RegisterPhoneActivity;
import com.velnotro.wayisdk.login.StartActivity;
import com.velnotro.wayisdk.login.WayiLoginActivity;
import com.velnotro.wayisdk.model.LoginFlow;

import java.io.File;
import java.io.IOException;

/**
 * SDK工具类：登录信息存取、界面跳转和文件操作。
 * 
 */
public class SdkUtils {

	public String countryCode;
	public String countryName;

	/**
	 * Holds a country code and name; the static helpers do not use them.
	 */
	public SdkUtils(String countryCode, String countryName) {
		this.countryCode = countryCode;
		this.countryName = countryName;
	}

	/**
	 * Reads the values stored by saveLoginInfo from a preferences file keyed by AccountSdk.clientId.
	 * Missing entries give empty strings and loginType 0, and nickname is not stored.
	 */
	public static LoginInfo loadLoginInfo(Context context) {
		LoginInfo loginInfo = new LoginInfo();

		SharedPreferences sp = context.getSharedPreferences(
				"LoginInfo_" + AccountSdk.clientId, Context.MODE_PRIVATE);
		loginInfo.uid = sp.getString("uid", "");
		loginInfo.accessToken = sp.getString("accessToken", "");
		loginInfo.loginType = sp.getInt("loginType", 0);
		return loginInfo;
	}

	public static void startContactService(Activity act) {
		Intent intent = new Intent(act, ContactCustomerServiceActivity.class);
		act.startActivity(intent);
	}

	/**
	 * loginInfo must be non-null, because saveLoginInfo reads its fields before anything else; the
	 * listener is notified before setResult and finish.
	 */
	public static void finishLogin(Activity activity, LoginInfo loginInfo) {
		saveLoginInfo(activity, loginInfo);

		LoginFlow.currentUser = loginInfo;

		if (LoginFlow.loginListener != null && loginInfo != null) {
			LoginFlow.loginListener.loginSuccess(loginInfo);
		}

		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	// 启动登录
	public static void startLogin(Activity activity, String account,
			String password, boolean isBinding) {

		Intent i = new Intent(activity, WayiLoginActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("password", password);
		bundle.putBoolean("isBinding", isBinding);
		i.putExtras(bundle);

		// Request code 0 is shared with startStart, so results from both screens arrive with the
		// same code.
		activity.startActivityForResult(i, 0);
	}

	// 启动StartActivity
	public static void startStart(Activity activity, boolean showQuick) {
		Intent i = new Intent(activity, StartActivity.class);

		Bundle bundle = new Bundle();
		bundle.putBoolean("showQuick", showQuick);

		i.putExtras(bundle);
		activity.startActivityForResult(i, 0);
	}

	public static void saveLoginInfo(Context context, LoginInfo loginInfo) {
		SharedPreferences sp = context.getSharedPreferences(
				"LoginInfo_" + AccountSdk.clientId, Context.MODE_PRIVATE);
		// Keys match those that loadLoginInfo reads; each entry is written with its own
		// synchronous commit.
		sp.edit().putString("uid", loginInfo.uid)
				.commit();
		sp.edit().putString("accessToken", loginInfo.accessToken).commit();

		sp.edit().putInt("loginType", loginInfo.loginType)
				.commit();
	}

	// 外部存储已挂载时，删除并重新创建该文件
	public static boolean createFileIfMissing(String deleteFile) {
		// Returns true only when storage is mounted and the file was newly created. An unmounted
		// state, a file that still exists after deletion, or an IOException each give false.
		// Missing parent directories are created first.
		boolean isMount = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		if (isMount) {
			SdkUtils.deleteFile(deleteFile);
			try {
				File file = new File(deleteFile);
				if (!file.exists()) {
					if (!file.getParentFile().exists())
						file.getParentFile().mkdirs();
					return file.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void startRegisterPhone(Activity a) {
		// Request code 1 separates this result from the login and start screens, which use 0.
		a.startActivityForResult(
				new Intent(a, RegisterPhoneActivity.class),
				1);
	}

	public static boolean deleteFile(String deleteFile) {
		try {
			File file = new File(deleteFile);
			// Returns true only if the file existed and was removed; a missing file gives false.
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
