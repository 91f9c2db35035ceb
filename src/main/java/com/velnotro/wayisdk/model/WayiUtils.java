/*
 * Gathers static helpers for the SDK's screens. They look up resources by name in the host app's
 * package, build and show alert dialogs, and scale views from a 480 by 800 design to the real
 * screen. They also normalize wide characters and punctuation, check the network and hide the
 * keyboard. Each resource lookup passes context.getPackageName() to getIdentifier.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WayiUtils
{
	/**
	 * Design size in portrait pixels; getScreenScale swaps the two when the screen is wider than
	 * it is tall.
	 */
	private static int designWidth = 480;
	private static int designHeight = 800;

	public static int getLayoutId(Context context, String resourceName)
	{
		Resources appR = context.getResources();

		// getIdentifier returns 0 when no resource has that name, so this returns 0 instead of
		// throwing.
		return appR.getIdentifier(resourceName, "layout", context.getPackageName());
	}

	public static AlertDialog showConfirmDialog(Context context, String title, String message, String positiveTitle, DialogInterface.OnClickListener positiveListener, String negativeTitle, DialogInterface.OnClickListener negativeListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(positiveTitle, positiveListener);
		builder.setNegativeButton(negativeTitle, negativeListener);

		AlertDialog dialog = builder.create();

		dialog.show();

		return dialog;
	}

	public static SpannableStringBuilder buildAgreementText(final Activity activity)
	{
		String message = getString(activity, "register_phone_view_agree");
		SpannableStringBuilder agreement = new SpannableStringBuilder(message);

		// The fixed offsets mark characters 4 to 9 and 11 to 17 of the localized text, so the
		// string must be at least 18 characters long or setSpan throws.
		agreement.setSpan(new AgreementClickSpan(activity, 1), 4, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		agreement.setSpan(new AgreementClickSpan(activity, 2), 11, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return agreement;
	}

	public static void scaleView(float designWidth, float designHeight, View view, ScreenScale scale)
	{
		// Truncates toward zero: 333 by 65 at scale 1.5 by 1.6 gives width 499 and height 104.
		view.getLayoutParams().height = ((int)(designHeight * scale.scaleY));
		view.getLayoutParams().width = ((int)(designWidth * scale.scaleX));
	}

	public static void scaleWidth(float designWidth, View view, ScreenScale scale)
	{
		view.getLayoutParams().width = ((int)(designWidth * scale.scaleX));
	}

	public static String toHalfWidth(String str)
	{
		char[] c = str.toCharArray();

		for (int i = 0; i < c.length; i++)
		{
			// The wide space literal becomes an ordinary space.
			if (c[i] == '　')
			{
				c[i] = ' ';
			}
			else if ((c[i] > 65280) && (c[i] < 65375))
			{
				// Codes 65281 to 65374 shift down by 65248 into 33 to 126, so 65281 becomes 33.
				c[i] = ((char)(c[i] - 65248));
			}
		}

		return new String(c);
	}

	public static int getViewId(Context context, String resourceName)
	{
		Resources appR = context.getResources();

		return appR.getIdentifier(resourceName, "id", context.getPackageName());
	}

	public static int getStringId(Context context, String resourceName)
	{
		Resources appR = context.getResources();

		return appR.getIdentifier(resourceName, "string", context.getPackageName());
	}

	public static String getString(Context context, String resourceName)
	{
		// A name with no string resource resolves to id 0, which getString rejects with
		// Resources.NotFoundException.
		return context.getResources().getString(getStringId(context, resourceName));
	}

	public static String normalizePunctuation(String str)
	{
		// For example, 【ok】！ becomes [ok]!; the corner brackets below are removed outright and the
		// result is trimmed.
		str = str.replaceAll("【", "[");
		str = str.replaceAll("】", "]");
		str = str.replaceAll("！", "!");
		str = str.replaceAll("：", ":");

		Pattern p = Pattern.compile("[『』]");
		Matcher m = p.matcher(str);

		str = m.replaceAll("");
		str = str.trim();

		return str;
	}

	public static boolean isEmpty(String str)
	{
		return (str == null) || (str.equals(""));
	}

	public static boolean isBlank(String str)
	{
		// Expects a non-null string. The empty string and strings of only spaces and newlines
		// count as blank, while tabs do not.
		if (str.length() == 0) {
			return true;
		}

		for (int i = 0; i < str.length(); i++) {
			if ((!str.substring(i, i + 1).equals(" ")) && (!str.substring(i, i + 1).equals("\n"))) {
				return false;
			}
		}
		return true;
	}

	public static int getDrawableId(Context context, String resourceName)
	{
		Resources appR = context.getResources();

		return appR.getIdentifier(resourceName, "drawable", context.getPackageName());
	}

	public static Drawable getDrawable(Context context, String resourceName)
	{
		Resources appR = context.getResources();

		return appR.getDrawable(getDrawableId(context, resourceName));
	}

	public static int getStyleId(Context context, String resourceName)
	{
		Resources appR = context.getResources();

		return appR.getIdentifier(resourceName, "style", context.getPackageName());
	}

	public static int getColorId(Context context, String resourceName)
	{
		Resources appR = context.getResources();

		return appR.getIdentifier(resourceName, "color", context.getPackageName());
	}

	public static void hideKeyboard(Activity activity, EditText input) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Flag 0 hides the keyboard however it was opened.
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	public static void showAlertDialog(Context context, String title, String message, String positiveTitle, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setCancelable(false);
		// A null listener still lets the button close the dialog, and the SDK's error alerts use
		// it that way.
		builder.setPositiveButton(positiveTitle, listener);
    
		AlertDialog dialog = builder.create();

		dialog.show();
   	}

	public static boolean checkNetwork(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();

		// A failover network also counts as unavailable; in that case the user sees a fixed alert
		// and false is returned.
		if ((network == null) || (!network.isConnected()) || (network.isFailover())) {
			showAlertDialog(context, "網路異常", "連線異常  請檢查網路狀況", "返回", null);

			return false;
		}

		return true;
	}

	public static ScreenScale getScreenScale(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		ScreenScale result = new ScreenScale();

		// Landscape screens divide by the swapped design size: 1280 by 720 gives scaleX 1.6 and
		// scaleY 1.5, and 720 by 1280 gives 1.5 and 1.6.
		if (dm.widthPixels > dm.heightPixels)
		{
			result.scaleX = ((float) dm.widthPixels / designHeight);
			result.scaleY = ((float) dm.heightPixels / designWidth);
		}
		else
		{
			result.scaleX = ((float) dm.widthPixels / designWidth);
			result.scaleY = ((float) dm.heightPixels / designHeight);
		}

		return result;
	}

	public static final class ScreenScale
	{
		/**
		 * Defaults of 1.0 leave design sizes unchanged.
		 */
		public float scaleX = 1.0F;
		public float scaleY = 1.0F;
	}
}
