/*
 * Builds a custom dialog from the custom_dialog layout with a title, a description, a close button
 * and two action buttons, all found by resource name at run time. Sizes are given in design pixels
 * and scaled to the screen through WayiUtils, so the dialog keeps its proportions across displays.
 * Subclasses and listeners set text and click handling on the public buttons and show or dismiss
 * the public Dialog.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseDialog
{
	public Dialog dialog;
	private TextView titleView;
	private TextView descriptionView;
	public Button topButton;
	public Button bottomButton;

	public BaseDialog(Activity activity)
	{
		this.dialog = new Dialog(activity, WayiUtils.getStyleId(activity, "dialog"));

		// The layout must contain each view id looked up below, since each result is used without
		// a null check.
		this.dialog.setContentView(WayiUtils.getLayoutId(activity, "custom_dialog"));

		int dialogId = WayiUtils.getViewId(activity, "rltDialogboxDn");
		RelativeLayout container = (RelativeLayout)this.dialog.findViewById(dialogId);

		dialogId = WayiUtils.getViewId(activity, "ivDialogboxUp");

		ImageView imgHeight = (ImageView)this.dialog.findViewById(dialogId);

		dialogId = WayiUtils.getViewId(activity, "tvTitle");
		this.titleView = ((TextView)this.dialog.findViewById(dialogId));

		dialogId = WayiUtils.getViewId(activity, "btnClose");

		Button closeButton = (Button)this.dialog.findViewById(dialogId);

		// The close button dismisses this dialog, independent of what the action buttons do.
		closeButton.setOnClickListener(new DialogCloseListener(this));

		dialogId = WayiUtils.getViewId(activity, "tvDescription");
		this.descriptionView =  ((TextView)this.dialog.findViewById(dialogId));

		dialogId = WayiUtils.getViewId(activity, "btnTop");

		this.topButton = ((Button)this.dialog.findViewById(dialogId));

		dialogId = WayiUtils.getViewId(activity, "btnBottom");
		this.bottomButton = ((Button)this.dialog.findViewById(dialogId));

		WayiUtils.ScreenScale scale = WayiUtils.getScreenScale(activity);

		WayiUtils.scaleView(30.0F, 30.0F, closeButton, scale);
		WayiUtils.scaleView(333.0F, 65.0F, this.topButton, scale);
		WayiUtils.scaleView(333.0F, 65.0F, this.bottomButton, scale);
		WayiUtils.scaleWidth(430.0F, container, scale);
		WayiUtils.scaleView(400.0F, 60.0F, imgHeight, scale);
	}

	public final void setTitle(String title)
	{
		this.titleView.setText(title);
	}

	public final void setDescription(String description)
	{
		this.descriptionView.setText(description);
	}
}
