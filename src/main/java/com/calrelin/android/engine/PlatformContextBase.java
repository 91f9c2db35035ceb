/*
 * Decodes JSON command strings from the native engine and carries out the commands any platform
 * build shares. Among them are opening URLs and apps, date formatting, file helpers, text input,
 * in-app purchases, the clipboard and the `wayi` account actions. `jniHelperCall` parses the
 * string and calls `handleJniHelperCall`, which subclasses override while still calling this
 * version first. Results go back as JSON text, with an empty string when the call cannot be parsed
 * or fails. The public manager and handler fields must be set before the commands that use them
 * arrive.
 */
package com.calrelin.android.engine;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public abstract class PlatformContextBase {

	/**
	 * These are set from outside and read by the command branches. For example, `iabManager` must
	 * be non-null before any purchase command and `dceMsgHandler` before text input or `wayi`
	 * commands.
	 */
	public Activity mainActivity;
	public DCEngineMsgHandler dceMsgHandler;
	public SDCardManager sdCardMgr;
	
	/**
	 * Declared with the older `android.text` type so that one field works on every API level; the
	 * clipboard branches cast it to the newer type on API 11 and above.
	 */
	public ClipboardManager clipboardManager;
	public IABManager iabManager;
	public WayiManager wayiManager;
	
	/**
	 * Expects JSON such as `{"cmd":"getDeviceName","params":{}}`. Text that is null, empty or
	 * cannot be parsed leaves `pCall` empty, which falls through to the "invalid call param" log
	 * and an empty-string reply.
	 */
	public String jniHelperCall(Context context, String callParam) {
		JSONObject pCall = new JSONObject();
		if( callParam!=null && callParam.length()>0 ) {
			try {
				pCall = new JSONObject(callParam);
			} catch (JSONException e) {
				Log.e("jniHelperCall", "unable to parse param: "+callParam);
			}
		}
		// Dispatches through `handleJniHelperCall`, so a subclass override handles the call rather
		// than this class's version.
		if( pCall.has("cmd") ) {
			try {
				JSONObject dObj = pCall.has("params") ? pCall.getJSONObject("params") : new JSONObject();
				JSONObject rObj = handleJniHelperCall( context, pCall.getString("cmd"), dObj );
				// A missing `params` object is replaced by an empty one. A `JSONException` or a
				// runtime exception from any command is printed and turned into the empty-string
				// reply, so the native caller never sees a Java exception.
				return rObj==null ? "" : rObj.toString();
			}
			catch (JSONException e) {
				e.printStackTrace();
			} catch (RuntimeException e ) {
				e.printStackTrace();
			}
		}
		else {
			Log.e("jniHelperCall", "invalid call param: "+callParam);
		}
		return "";
	}
	
	/**
	 * Builds one result object. An unknown command, or a command with nothing to return, yields
	 * `{}`, while missing required keys throw `JSONException` to the caller.
	 */
	public JSONObject handleJniHelperCall(final Context context, final String cmd, final JSONObject params) throws JSONException {
		
		JSONObject ret = new JSONObject();

		if( "jni_test".equals(cmd) ) {
			ret.put("test_echo", params.getString("echo"));
		}
		else if( "openURL".equals(cmd) ) {
			
		     String url = params.getString("url");
		     this.openURL(context, url);
			
		}
		else if( "openApp".equals(cmd) ) {
			
		     String packagePath = params.getString("packageName");
		     this.launchApp(context, packagePath);
			
		}
		else if( "isAppInstalled".equals(cmd) ) {
			
		     String packagePath = params.getString("packageName");
		     boolean isInstalled = this.isAppInstalled(context, packagePath);
		     ret.put("installed", isInstalled);
			
		}
		else if( "getDeviceName".equals(cmd) ) {
			ret.put("value", getDeviceName());
		}
		else if( "formatDate".equals(cmd) ) {
			String fmt = params.getString("format");
			double time = params.getDouble("date");
			
			SimpleDateFormat sdfObj = new SimpleDateFormat( fmt );
			// `date` is in seconds and may have a fraction; for example, 1.5 becomes 1500 ms. The
			// pattern is applied in the device's default locale and time zone.
			String str = sdfObj.format(new Date(((long)(time*1000))));
			
			ret.put("value", str);
		}
		else if( "getSystemTimeInFormat".equals(cmd) ) {
			String fmt = params.getString("format");
			
			SimpleDateFormat sdfObj = new SimpleDateFormat( fmt );
			String str = sdfObj.format( new Date() );
			
			ret.put("value", str);
		}
		else if( "fileList".equals(cmd) ) {
			
			// The filter number is truncated to a byte, so values outside -128..127 wrap.
			byte fltI = (byte)params.getInt("fltI");
			String path = params.getString("path");
			
			String[] list = FileUtil.fileList(context, fltI, path);
			 
			JSONArray arry = new JSONArray();
			// Copies the names into a `JSONArray` under `items`, in the order `FileUtil` returned
			// them.
			for( String str : list ) {
				arry.put( str );
			}
			
			ret.put("items", arry);
			
		}
		else if( "fileIsDir".equals(cmd) ) {
			
			byte fltI = (byte)params.getInt("fltI");
			String path = params.getString("path");
			
			ret.put("isDir", FileUtil.fileIsDir(context, fltI, path) );
			
		}
		else if( "fileMakeDirs".equals(cmd) ) {
			
			byte fltI = (byte)params.getInt("fltI");
			String path = params.getString("path");
			
			ret.put("created", FileUtil.fileMakeDirs(context, fltI, path) );
			
		}
		else if( "getUserBaseDir".equals(cmd) ) {
			ret.put("baseDir", FileUtil.getUserBaseDir(context));
		}
		else if( "fileCopyAssetToUser".equals(cmd) ) {
			
			String path = params.getString("path");
			
			FileUtil.fileCopyAssetToUser(context, path);
			
		}
		else if( "openTextInput".equals(cmd) ) {
			
			String title = params.getString("title");
			String msg = params.getString("msg");
			String okBtn = params.getString("okBtn");
			String cancelBtn = params.getString("cancelBtn");
			String defaultText = params.getString("defaultText");
			String placeHolder = params.getString("placeHolder");
			String tag = params.getString("tag");
			int maxLength = params.getInt("maxLength");
			int keyType = params.getInt("keyType");
			String regExCharFilter = params.getString("regExCharFilter");
			
			dceMsgHandler.showTextInput(title, msg, okBtn, cancelBtn, defaultText, placeHolder, tag, maxLength, keyType, regExCharFilter);
			
		}
		else if( "closeTextInput".equals(cmd) ) {
			dceMsgHandler.closeTextInput();
		}
		else if( "requestProductData".equals(cmd) ) {
			iabManager.requestProductData();
		}
		else if( "isProductReady".equals(cmd) ) {
			ret.put("isProductReady", iabManager.isProductReady());
		}
		else if( "getProductID".equals(cmd) ) {
			int idx = params.getInt("index");
			ret.put("productID", iabManager.getProductID(idx));
		}
		else if( "getPriceTag".equals(cmd) ) {
			
			String productID =  params.getString("productID");
						
			String priceTag = iabManager.getPriceTag(productID);
			ret.put("priceTag",priceTag);
		}
		else if( "purchaseProduct".equals(cmd) ) {
			
			String productID =  params.getString("productID");
			String iabTicket = params.getString("iabTicket");
						
			iabManager.purchaseProduct(productID, iabTicket);
			
		}
		else if( "consumePurchase".equals(cmd) ) {
			
			String productID =  params.getString("productID");
						
			iabManager.consumePurchase(productID);
			
		}
		else if( "copyToClipboard".equals(cmd) ) {
			String text = params.getString("text");
			// API levels below 11 use the plain-text clipboard API.
			if( Build.VERSION.SDK_INT < 11 ) {
				clipboardManager.setText(text);
			}
			else {
				// On API 11 and above the system clipboard object is the `android.content`
				// subclass, so the cast gives access to `ClipData`.
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)clipboardManager;
				clipboard.setPrimaryClip( ClipData.newPlainText("text", text) );
			}
		}
		else if( "copyFromClipboard".equals(cmd) ) {
			if( Build.VERSION.SDK_INT < 11 ) {
				ret.put("text", clipboardManager.getText().toString());
			}
			else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)clipboardManager;
				ClipData data = clipboard.getPrimaryClip();
				// Only the first clip item is read, as text.
				ClipData.Item item = data.getItemAt(0);
				String s = item.getText().toString();
				ret.put("text", s);
			}
		}
		else if( "wayiLogin".equals(cmd) ) {
			dceMsgHandler.wayiLogin();
		}
		else if( "wayiOpenAccountSetting".equals(cmd) ) {
			dceMsgHandler.openAccountSetting();
		}
		else if( "wayiOpenCS".equals(cmd) ) {
			String type = params.getString("gameID");
			dceMsgHandler.openCustomerService(type);
		}
		else if( "wayiAddBillingLog".equals(cmd) ) {
			String itemID = params.getString("itemID");
			String title = params.getString("title");
			String price = params.getString("price");
			String orderID = params.getString("orderID");
			String createTime = params.getString("createTime");
			String testing = params.getString("testing");
			dceMsgHandler.addBillingLog(itemID,title,price,orderID,createTime,testing);
		}
		
		return ret;
		
	}

	/**
	 * Hands the URL to whatever activity handles `ACTION_VIEW`; `context.startActivity` decides
	 * how it opens.
	 */
	public void openURL(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(url));
	    context.startActivity(intent);
	}
	
	private void launchApp(Context ctx, String packageName) {
		
		// Returns null when the package is not installed or has no launch activity, in which case
		// nothing happens.
		Intent mIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
		if (mIntent != null) {
			ctx.startActivity(mIntent);
		}
		
	}
	
	private boolean isAppInstalled(Context ctx, String packageName) {
		
		PackageManager pm = ctx.getPackageManager();
		try {
			// Existence is tested by asking for the package info; `NameNotFoundException` means it
			// is not installed.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		
	}

	/**
	 * For example, manufacturer "samsung" with model "SM-G900" gives "Samsung SM-G900". A model
	 * that already starts with the manufacturer string is used alone, so the name is not repeated.
	 */
	public static String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  // The prefix check is case-sensitive.
	  if (model.startsWith(manufacturer)) 
	  {
	    return capitalizeFirst(model);
	  } 
	  else 
	  {
	    return capitalizeFirst(manufacturer) + " " + model;
	  }
	}
	private static String capitalizeFirst(String str) 
	{
	  // Null and empty input both give "", and only the first character is changed; for example,
	  // "lge" becomes "Lge".
	  if (str == null || str.length() == 0) 
	  {
	    return "";
	  }
	  char first = str.charAt(0);
	  if (Character.isUpperCase(first)) 
	  {
	    return str;
	  } 
	  else 
	  {
	    return Character.toUpperCase(first) + str.substring(1);
	  }
	} 
}
