/*
 * Runs one step of a phone-number registration flow: the user picks a calling-code region from one
 * of two list dialogs, types a number, ticks an agreement box and presses next. validateAndRequest
 * checks the agreement and the number, locks the controls, shows a non-cancellable progress dialog
 * and hands the number to AccountSdk.checkAccount with a callback object built around this
 * activity. sendCodeWithCountry and savePhoneAndContinue are package-visible and are not called
 * within this class; both read the static phoneNumber, so they only see a real number after
 * validateAndRequest has stored one. savePhoneAndContinue saves the number and code to
 * preferences, unlocks the controls and opens RegisterCheckActivity, whose successful result is
 * forwarded to whoever started this screen.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.wayisdk.helper.SdkUtils;
import com.velnotro.wayisdk.model.WayiUtils;

import java.util.ArrayList;

public class RegisterPhoneActivity extends Activity {
	/**
	 * Primary region entries from buildPrimaryCountries, held as a raw list whose items are cast
	 * to SdkUtils when read.
	 */
	ArrayList countries;
	/**
	 * Static, so the number survives across instances. Both checkAccount and sendCodeWithCountry
	 * read it after validateAndRequest stores it.
	 */
	private static String phoneNumber;
	/**
	 * Static and package-visible so code outside this class can set it. sendCodeWithCountry and
	 * savePhoneAndContinue use whatever value it holds when they run, including null if nothing
	 * has set it.
	 */
	static String countryCode;
	/**
	 * Created in initViews, so onDestroy relies on onCreate having run initViews first.
	 */
	ProgressDialog loadingDialog;
	/**
	 * Package-visible and not written anywhere in this class.
	 */
	TextView countryCodeText;
	TextView countryText;
	/**
	 * Secondary region entries from buildOtherCountries, read the same way as countries.
	 */
	ArrayList otherCountries;
	/**
	 * Filled in the same order as countries, so position i in this array and in countries describe
	 * the same entry; a row position picked in a dialog built from this array can index the list
	 * directly.
	 */
	private String[] countryNames;
	/**
	 * Parallel to otherCountries in the same way countryNames is parallel to countries.
	 */
	private String[] otherCountryNames;
	private Button nextButton;
	private Button comboButton;
	private ImageButton checkButton;
	private EditText phoneEditText;
	/**
	 * Agreement checkbox state; toggleAgree flips it and validateAndRequest refuses to proceed
	 * while it is false.
	 */
	private boolean agreed;
	/**
	 * Two rows for the combo dialog: position 0 is the "country" label, position 1 the
	 * "other_country" label.
	 */
	private CharSequence[] comboLabels;

	/**
	 * The agreement box starts unchecked, matching the plain checkbox drawable the layout begins
	 * with.
	 */
	public RegisterPhoneActivity() {
		agreed = false;
	}
	
	/**
	 * Only the three buttons are locked; the phone field stays editable. validateAndRequest passes
	 * false before the account check and savePhoneAndContinue passes true again.
	 */
	final void setControlsEnabled(boolean isEnabled) {
		checkButton.setEnabled(isEnabled);
		nextButton.setEnabled(isEnabled);
		comboButton.setEnabled(isEnabled);
	}
	
	/**
	 * Layout, view ids, strings and drawables are all looked up by name through WayiUtils at run
	 * time, so a renamed resource shows up only when this runs. setContentView must come first
	 * because every findViewById below searches the layout it installs.
	 */
	private void initViews() {
		setContentView(WayiUtils.getLayoutId(this, "register_phone_view"));
		// One scale is computed and reused, so every control below is resized by the same factor.
		WayiUtils.ScreenScale scale = WayiUtils.getScreenScale(this);
		comboLabels = new CharSequence[] {
                WayiUtils.getString(this, "country"),
                WayiUtils.getString(this, "other_country"),
        };
		comboButton = (Button) findViewById(WayiUtils.getViewId(this, "btnCombo"));
		// Each button gets a string tag and the same shared listener, so the tag is what can tell
		// the three buttons apart inside that listener.
		comboButton.setTag("btnCombo");
		comboButton.setOnClickListener(clickListener);
		countryCodeText = (TextView) findViewById(WayiUtils.getViewId(this, "tvCountryCode"));
		countryText = (TextView) findViewById(WayiUtils.getViewId(this, "tvCountry"));
		phoneEditText = (EditText) findViewById(WayiUtils.getViewId(this, "etPhone"));
		checkButton = (ImageButton) findViewById(WayiUtils.getViewId(this, "btnCheck"));
		checkButton.setTag("btnCheck");
		checkButton.setOnClickListener(clickListener);
		TextView agreeText = (TextView) findViewById(WayiUtils.getViewId(this, "tvAgree"));
		nextButton = (Button) findViewById(WayiUtils.getViewId(this, "btnNext"));
		nextButton.setTag("btnNext");
		nextButton.setOnClickListener(clickListener);
		// The three wide controls share one base size and the checkbox a smaller square one; each
		// is adjusted by the same screen scale.
		WayiUtils.scaleView(333F, 65F, comboButton, scale);
		WayiUtils.scaleView(333F, 65F, phoneEditText, scale);
		WayiUtils.scaleView(27F, 27F, checkButton, scale);
		WayiUtils.scaleView(333F, 65F, nextButton, scale);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setIndeterminate(true);
		// The loading dialog cannot be cancelled by back or by an outside touch. Only
		// savePhoneAndContinue or onDestroy removes it, so the controls stay locked until a result
		// arrives.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setIndeterminateDrawable(WayiUtils.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		loadingDialog.setMessage(WayiUtils.getString(this, "automatic_verification"));
		// Each entry contributes only its countryName to the dialog rows; for example the
		// six-entry primary list gives a countryNames array of length 6 whose first element is the
		// first entry's name.
		countries = buildPrimaryCountries();
		countryNames = new String[countries.size()];
		for (int i = 0; i < countries.size(); i++) {
			SdkUtils country = (SdkUtils) countries.get(i);
			countryNames[i] = country.countryName;
		}

		otherCountries = buildOtherCountries();
		otherCountryNames = new String[otherCountries.size()];
		for (int i = 0; i < otherCountries.size(); i++) {
			SdkUtils country = (SdkUtils) otherCountries.get(i);
			otherCountryNames[i] = country.countryName;
		}
		// LinkMovementMethod is needed for any link spans in the agreement text to respond to
		// taps; without it they render but do nothing.
		agreeText.setText(WayiUtils.buildAgreementText(this));
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Offers the choice between the primary and the other region list; the cancel button has no
	 * listener, so it only closes the dialog.
	 */
	final void showComboDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(WayiUtils.getString(this, "type_choose"));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNeutralButton(WayiUtils.getString(this, "cancel"), null);
		builder.setItems(comboLabels, new RegisterPhoneOptionListener(this));
		builder.create().show();
	}

	/**
	 * Hides the keyboard first so the checkbox change is visible, then flips agreed and swaps the
	 * checkbox drawable to match, keeping the flag and the picture in step.
	 */
	final void toggleAgree() {
		WayiUtils.hideKeyboard(this, phoneEditText);
		if (agreed) {
			agreed = false;
			checkButton.setBackgroundResource(WayiUtils.getDrawableId(this, "icon_checkbox"));
			return;
		} else {
			agreed = true;
			checkButton.setBackgroundResource(WayiUtils.getDrawableId(this, "icon_checkbox_hover"));	
		}
	}

	/**
	 * Closes the keyboard before validation so any alert dialog it raises is not covered.
	 */
	final void onNextClicked() {
		WayiUtils.hideKeyboard(this, phoneEditText);
		validateAndRequest();
	}

	/**
	 * Rows come from countryNames; the position the listener receives matches the same index in
	 * countries.
	 */
	final void showCountryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(WayiUtils.getString(this, "choose_country"));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNeutralButton(WayiUtils.getString(this, "cancel"), null);
		builder.setItems(countryNames, new CountryCodeListListener(this));
		builder.create().show();
	}

	/**
	 * Rows come from otherCountryNames; the position the listener receives matches the same index
	 * in otherCountries.
	 */
	final void showOtherCountryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(WayiUtils.getString(this, "choose_other_country"));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNeutralButton(WayiUtils.getString(this, "cancel"), null);
		builder.setItems(otherCountryNames, new RegionCodeListListener(this));
		builder.create().show();
	}

	/**
	 * Checks run in a fixed order: agreement first, then the number; each failure shows an alert
	 * and returns without touching the controls, so only a fully valid attempt locks the screen.
	 * Example: agreed true and the field reported blank by WayiUtils.isBlank gives a cleared field
	 * and the "please_input_phone" alert.
	 */
	private void validateAndRequest() {
		if (!agreed) {
			WayiUtils.showAlertDialog(this, WayiUtils.getString(this, "register_error"), 
					WayiUtils.getString(this, "please_check_data"),
	                WayiUtils.getString(this, "back"),
	                null);
		} else {
			// Stored exactly as typed, with no trimming, and this same string is later sent by
			// sendCodeWithCountry and saved by savePhoneAndContinue.
			phoneNumber = phoneEditText.getText().toString();
			if (WayiUtils.isBlank(phoneNumber)) {
				phoneEditText.setText("");
				WayiUtils.showAlertDialog(this, WayiUtils.getString(this, "register_error"), 
						WayiUtils.getString(this, "please_input_phone"),
						WayiUtils.getString(this, "back"),
						null);
			} else {
				// Controls are locked and the dialog shown before checkAccount is invoked, so a
				// second tap on next cannot start a second request while the first is pending.
				setControlsEnabled(false);
				loadingDialog.show();
				checkAccount();
			}
		}
	}

	/**
	 * Sends only the number; no country code is passed at this step, and the result goes to a
	 * callback that receives this activity.
	 */
	private void checkAccount() {
		AccountSdk.checkAccount(this, phoneNumber, new RegisterPhoneResultCallback(this));
	}

	/**
	 * Needs phoneNumber from validateAndRequest; countryCode is used as it stands when this runs.
	 */
	final void sendCodeWithCountry() {
		AccountSdk.sendRegisterSms(this, phoneNumber, countryCode, new RegisterPhoneSmsResultCallback(this));
	}

	/**
	 * Ends the pending request: it persists the entered values, undoes the lock from
	 * validateAndRequest, and launches the verification screen.
	 */
	final void savePhoneAndContinue() {
		// Each clientId gets its own preference file. For example, clientId "abc" gives
		// "LoginInfo_abc".
		SharedPreferences infoPreferences = getSharedPreferences("LoginInfo_" + AccountSdk.clientId, MODE_PRIVATE);
		android.content.SharedPreferences.Editor infoEditor = infoPreferences.edit();
		// Each putString is committed on its own, writing synchronously under the keys
		// "phoneNumber" and "countryCode"; putString with a null value removes that key from the
		// preference file.
		infoEditor.putString("phoneNumber", phoneNumber).commit();
		infoEditor.putString("countryCode", countryCode).commit();
		setControlsEnabled(true);
		// hide keeps the dialog attached to this activity for reuse; onDestroy later dismisses it.
		loadingDialog.hide();
		// Request code 1 is the only one onActivityResult acts on.
		startActivityForResult(new Intent(this, RegisterCheckActivity.class), 1);
	}

	/**
	 * Builds a fresh list on every call; the order here is the order of rows in the primary dialog
	 * and therefore the index mapping used by countryNames.
	 */
	public ArrayList buildPrimaryCountries() {
		ArrayList countries = new ArrayList();
		countries.add(new SdkUtils("886", "\u53F0\u7063 Taiwan"));
		countries.add(new SdkUtils("852", "\u9999\u6E2F Hong Kong"));
		countries.add(new SdkUtils("86", "\u4E2D\u570B China"));
		countries.add(new SdkUtils("853", "\u6FB3\u9580 Macau"));
		countries.add(new SdkUtils("65", "\u65B0\u52A0\u5761 Singapore"));
		countries.add(new SdkUtils("60", "\u99AC\u4F86\u897F\u4E9E Malaysia"));
		return countries;
	}

	/**
	 * Builds a fresh list on every call; order sets both the dialog row order and the index
	 * mapping used by otherCountryNames. Entries are mostly in alphabetical order of the English
	 * label, with a few appended at the end. Every entry of the primary list appears here too, the
	 * code "1" is used by two entries, and some codes are written with spaces around a dash, as in
	 * "1 - 242", so the code string is neither unique nor digits only.
	 */
	public ArrayList buildOtherCountries() {
		ArrayList countries = new ArrayList();
		countries.add(new SdkUtils("355", "\u963F\u723E\u5DF4\u5C3C\u4E9E Albania"));
		countries.add(new SdkUtils("213", "\u963F\u723E\u53CA\u5229\u4E9E Algeria"));
		countries.add(new SdkUtils("376", "\u5B89\u9053\u723E Andorra"));
		countries.add(new SdkUtils("54", "\u963F\u6839\u5EF7 Argentina"));
		countries.add(new SdkUtils("61", "\u6FB3\u5927\u5229\u4E9E Australia"));
		countries.add(new SdkUtils("43", "\u5967\u5730\u5229 Austria"));
		countries.add(new SdkUtils("1 - 242", "\u5DF4\u54C8\u99AC Bahamas"));
		countries.add(new SdkUtils("973", "\u5DF4\u6797 Bahrain"));
		countries.add(new SdkUtils("880", "\u5B5F\u52A0\u62C9 Bangladesh"));
		countries.add(new SdkUtils("32", "\u6BD4\u5229\u6642 Belgium"));
		countries.add(new SdkUtils("501", "\u8C9D\u91CC\u65AF Belize"));
		countries.add(new SdkUtils("975", "\u4E0D\u4E39 Bhutan"));
		countries.add(new SdkUtils("591", "\u73BB\u5229\u7DAD\u4E9E Bolivia"));
		countries.add(new SdkUtils("55", "\u5DF4\u897F Brazil"));
		countries.add(new SdkUtils("673", "\u6C76\u840A Brunei"));
		countries.add(new SdkUtils("359", "\u4FDD\u52A0\u5229\u4E9E Bulgaria"));
		countries.add(new SdkUtils("855", "\u67EC\u57D4\u5BE8 Cambodia"));
		countries.add(new SdkUtils("237", "\u5580\u9EA5\u9686 Cameroon"));
		countries.add(new SdkUtils("1", "\u52A0\u62FF\u5927 Canada"));
		countries.add(new SdkUtils("236", "\u4E2D\u975E\u5171\u548C\u570B Central African"));
		countries.add(new SdkUtils("56", "\u667A\u5229 Chile"));
		countries.add(new SdkUtils("86", "\u4E2D\u570B China"));
		countries.add(new SdkUtils("7", "\u4FC4\u7F85\u65AF C.I.S (Russia)"));
		countries.add(new SdkUtils("57", "\u54E5\u502B\u6BD4\u4E9E Colombia"));
		countries.add(new SdkUtils("242", "\u525B\u679C Congo"));
		countries.add(new SdkUtils("506", "\u54E5\u65AF\u5927\u9ECE\u52A0 Casta Rica"));
		countries.add(new SdkUtils("53", "\u53E4\u5DF4 Cuba"));
		countries.add(new SdkUtils("357", "\u8CFD\u666E\u52D2\u65AF Cyprus"));
		countries.add(new SdkUtils("420", "\u6377\u514B Czech Rep."));
		countries.add(new SdkUtils("45", "\u4E39\u9EA5 Denmark"));
		countries.add(new SdkUtils("1 - 809", "\u591A\u660E\u5C3C\u52A0 Dominican Rep."));
		countries.add(new SdkUtils("593", "\u5384\u74DC\u591A Ecuador"));
		countries.add(new SdkUtils("20", "\u57C3\u53CA Egypt"));
		countries.add(new SdkUtils("503", "\u85A9\u723E\u74E6\u591A El Salvador"));
		countries.add(new SdkUtils("372", "\u611B\u6C99\u5C3C\u4E9E Estonia"));
		countries.add(new SdkUtils("251", "\u8863\u7D22\u5339\u4E9E Ethiopia"));
		countries.add(new SdkUtils("679", "\u6590\u6FDF Fiji"));
		countries.add(new SdkUtils("358", "\u82AC\u862D Finland"));
		countries.add(new SdkUtils("33", "\u6CD5\u570B France"));
		countries.add(new SdkUtils("241", "\u52A0\u5F6D\u5171\u548C\u570B Gabonese Rep."));
		countries.add(new SdkUtils("49", "\u5FB7\u570B Germany"));
		countries.add(new SdkUtils("350", "\u76F4\u5E03\u7F85\u9640 Gibraltar"));
		countries.add(new SdkUtils("1 - 473", "\u683C\u745E\u90A3\u9054 Grenada"));
		countries.add(new SdkUtils("1 - 671", "\u95DC\u5CF6 Guam"));
		countries.add(new SdkUtils("502", "\u74DC\u5730\u99AC\u62C9 Guatemala"));
		countries.add(new SdkUtils("509", "\u6D77\u5730 Haiti"));
		countries.add(new SdkUtils("30", "\u5E0C\u81D8 Hellenic"));
		countries.add(new SdkUtils("504", "\u5B8F\u90FD\u62C9\u65AF Honduras"));
		countries.add(new SdkUtils("852", "\u9999\u6E2F Hong Kong"));
		countries.add(new SdkUtils("36", "\u5308\u7259\u5229 Hungary"));
		countries.add(new SdkUtils("354", "\u51B0\u5CF6 Iceland"));
		countries.add(new SdkUtils("91", "\u5370\u5EA6 India"));
		countries.add(new SdkUtils("62", "\u5370\u5C3C Indonesia"));
		countries.add(new SdkUtils("98", "\u4F0A\u6717 Iran"));
		countries.add(new SdkUtils("964", "\u4F0A\u62C9\u514B Irag"));
		countries.add(new SdkUtils("353", "\u611B\u723E\u862D Ireland"));
		countries.add(new SdkUtils("972", "\u4EE5\u8272\u5217 Israel"));
		countries.add(new SdkUtils("39", "\u7FA9\u5927\u5229 Italy"));
		countries.add(new SdkUtils("225", "\u8C61\u7259\u6D77\u5CB8 Ivory Coast Rep."));
		countries.add(new SdkUtils("1 - 876", "\u7259\u8CB7\u52A0 Jamaica"));
		countries.add(new SdkUtils("81", "\u65E5\u672C Japan"));
		countries.add(new SdkUtils("962", "\u7D04\u65E6 Jordan"));
		countries.add(new SdkUtils("254", "\u80AF\u4E9E Kenya"));
		countries.add(new SdkUtils("850", "\u5317\u97D3 Korea North"));
		countries.add(new SdkUtils("82", "\u5357\u97D3 Korea South"));
		countries.add(new SdkUtils("965", "\u79D1\u5A01\u7279 Kuwait"));
		countries.add(new SdkUtils("856", "\u5BEE\u570B Laos"));
		countries.add(new SdkUtils("961", "\u9ECE\u5DF4\u5AE9 Lebanon"));
		countries.add(new SdkUtils("266", "\u8CF4\u7D22\u6258 Lesotho"));
		countries.add(new SdkUtils("231", "\u8CF4\u6BD4\u745E\u4E9E Liberia"));
		countries.add(new SdkUtils("218", "\u5229\u6BD4\u4E9E Libya"));
		countries.add(new SdkUtils("352", "\u76E7\u68EE\u5821 Luxembourg"));
		countries.add(new SdkUtils("853", "\u6FB3\u9580 Macau"));
		countries.add(new SdkUtils("261", "\u99AC\u9054\u52A0\u65AF\u52A0"));
		countries.add(new SdkUtils("265", "\u99AC\u62C9\u5A01 Malawi"));
		countries.add(new SdkUtils("60", "\u99AC\u4F86\u897F\u4E9E Malaysia"));
		countries.add(new SdkUtils("960", "\u99AC\u723E\u5730\u592B Maldives"));
		countries.add(new SdkUtils("356", "\u99AC\u723E\u4ED6 Malta"));
		countries.add(new SdkUtils("230", "\u6469\u91CC\u897F\u65AF Mauritius"));
		countries.add(new SdkUtils("52", "\u58A8\u897F\u54E5 Mexico"));
		countries.add(new SdkUtils("377", "\u6469\u7D0D\u54E5 Monaco"));
		countries.add(new SdkUtils("976", "\u8499\u53E4 Mongolia"));
		countries.add(new SdkUtils("212", "\u6469\u6D1B\u54E5 Morocco"));
		countries.add(new SdkUtils("258", "\u83AB\u4E09\u6BD4\u514B"));
		countries.add(new SdkUtils("95", "\u7DEC\u7538 Myanmar"));
		countries.add(new SdkUtils("977", "\u5C3C\u6CCA\u723E Nepal"));
		countries.add(new SdkUtils("31", "\u8377\u862D Netherlands"));
		countries.add(new SdkUtils("687", "\u65B0\u5580\u91CC\u591A\u5C3C\u4E9E New Caledonia"));
		countries.add(new SdkUtils("64", "\u7D10\u897F\u862D New Zealand"));
		countries.add(new SdkUtils("505", "\u5C3C\u52A0\u62C9\u74DC Nicaragua"));
		countries.add(new SdkUtils("227", "\u5C3C\u65E5\u5171\u548C\u570B Niger"));
		countries.add(new SdkUtils("234", "\u5948\u53CA\u5229\u4E9E Nigeria"));
		countries.add(new SdkUtils("47", "\u632A\u5A01 Norway"));
		countries.add(new SdkUtils("968", "\u963F\u66FC Oman"));
		countries.add(new SdkUtils("92", "\u5DF4\u57FA\u65AF\u5766 Pakistan"));
		countries.add(new SdkUtils("680", "\u5E1B\u7409 Palau"));
		countries.add(new SdkUtils("507", "\u5DF4\u62FF\u99AC Panama"));
		countries.add(new SdkUtils("675", "\u5DF4\u5E03\u4E9E\u7D10\u5E7E\u5167\u4E9E Papua New Guinea"));
		countries.add(new SdkUtils("595", "\u5DF4\u62C9\u572D Paraguay"));
		countries.add(new SdkUtils("51", "\u79D8\u9B6F Peru"));
		countries.add(new SdkUtils("63", "\u83F2\u5F8B\u8CD3 Philippines"));
		countries.add(new SdkUtils("48", "\u6CE2\u862D Poland"));
		countries.add(new SdkUtils("351", "\u8461\u8404\u7259 Portugal"));
		countries.add(new SdkUtils("1 - 787", "\u6CE2\u591A\u9ECE\u5404 Puerto Rico"));
		countries.add(new SdkUtils("974", "\u5361\u9054 Qatar"));
		countries.add(new SdkUtils("40", "\u7F85\u99AC\u5C3C\u4E9E Romania"));
		countries.add(new SdkUtils("1 - 670", "\u5317\u99AC\u91CC\u4E9E\u7D0D\u7FA4\u5CF6 Northern Mariana Islands"));
		countries.add(new SdkUtils("966", "\u6C99\u70CF\u5730\u963F\u62C9\u4F2F Saudi Arabia"));
		countries.add(new SdkUtils("221", "\u585E\u5167\u52A0\u723E Senegal"));
		countries.add(new SdkUtils("65", "\u65B0\u52A0\u5761 Singapore"));
		countries.add(new SdkUtils("421", "\u65AF\u6D1B\u4F10\u514B Slovak"));
		countries.add(new SdkUtils("677", "\u6240\u7F85\u9580\u7FA4\u5CF6 Solomon"));
		countries.add(new SdkUtils("27", "\u5357\u975E South Africa Rep."));
		countries.add(new SdkUtils("34", "\u897F\u73ED\u7259 Spain"));
		countries.add(new SdkUtils("94", "\u65AF\u91CC\u862D\u5361 Sri Lanka"));
		countries.add(new SdkUtils("249", "\u8607\u4E39 Sudan"));
		countries.add(new SdkUtils("268", "\u53F2\u74E6\u6FDF\u862D Swaziland"));
		countries.add(new SdkUtils("46", "\u745E\u5178 Sweden"));
		countries.add(new SdkUtils("41", "\u745E\u58EB Switzerland"));
		countries.add(new SdkUtils("963", "\u6558\u5229\u4E9E Syria"));
		countries.add(new SdkUtils("886", "\u53F0\u7063 Taiwan"));
		countries.add(new SdkUtils("255", "\u5766\u5C1A\u5C3C\u4E9E Tanzania"));
		countries.add(new SdkUtils("66", "\u6CF0\u570B Thailand"));
		countries.add(new SdkUtils("1 - 868", "\u7279\u7ACB\u5C3C\u9054\u548C\u591A\u5DF4\u54E5 Trinidad & Tobago"));
		countries.add(new SdkUtils("216", "\u7A81\u5C3C\u897F\u4E9E Tunisia"));
		countries.add(new SdkUtils("90", "\u571F\u8033\u5176 Turkey"));
		countries.add(new SdkUtils("256", "\u70CF\u5E72\u9054 Uganda"));
		countries.add(new SdkUtils("971", "\u963F\u62C9\u4F2F\u806F\u5408\u5927\u516C\u570B U.A.E."));
		countries.add(new SdkUtils("44", "\u82F1\u570B U.K."));
		countries.add(new SdkUtils("380", "\u70CF\u514B\u862D Ukraina"));
		countries.add(new SdkUtils("1", "\u7F8E\u570B U.S.A."));
		countries.add(new SdkUtils("598", "\u70CF\u62C9\u572D Uruguay"));
		countries.add(new SdkUtils("58", "\u59D4\u5167\u745E\u62C9 Venezuela"));
		countries.add(new SdkUtils("84", "\u8D8A\u5357 Vietnam"));
		countries.add(new SdkUtils("967", "\u8449\u9580\u5171\u548C\u570B Yemen Rep."));
		countries.add(new SdkUtils("389", "\u99AC\u5176\u9813 Macedonia"));
		countries.add(new SdkUtils("243", "\u525B\u679C\u5171\u548C\u570B Congo Rep."));
		countries.add(new SdkUtils("263", "\u8F9B\u5DF4\u5A01 Zimbabwe"));
		return countries;
	}

	// Passes a successful result from RegisterCheckActivity back to the caller.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, or another request code, leaves this screen open so the user can retry.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// The intent from RegisterCheckActivity is passed on unchanged to this screen's
			// caller.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Every field that touches a view or the dialog is filled by initViews, so it has to run here
	 * before any click can arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * Dismissing the progress dialog here keeps it from outliving the activity window it is
	 * attached to.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * onCreate calls initViews and attaches it to the buttons.
	 */
	private View.OnClickListener clickListener = new RegisterPhoneClickListener(this);

}
