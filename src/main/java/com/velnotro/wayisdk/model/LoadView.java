/*
 * Draws a small loading indicator: a spinner with a text label placed to its right, both centered
 * vertically inside a RelativeLayout that this LinearLayout holds. The label starts with a fixed
 * default text and can be recolored or replaced. The spinner style can be swapped while the label
 * stays beside it.
 */
package com.velnotro.wayisdk.model;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

//LinearLayout，包含有一个progressbar和一个TextView.
public class LoadView extends LinearLayout { 
  private TextView textView = null;     
  private ProgressBar progressBar = null;  
  private RelativeLayout container=null;
  /**
   * Kept so that a replacement spinner is added with the same centering rule.
   */
  private RelativeLayout.LayoutParams progressParams;
  private RelativeLayout.LayoutParams textParams;
  private Context context = null;

  public LoadView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    container=new RelativeLayout(context);
    this.addView(this.container);

    progressParams=new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
    progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);     
    // Fixed ids let the label's RIGHT_OF rule point at the spinner.
    progressBar.setId(202);
    this.container.addView(this.progressBar, 0, progressParams);

    textParams=new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    textParams.addRule(RelativeLayout.CENTER_VERTICAL);
    textParams.addRule(RelativeLayout.RIGHT_OF,progressBar.getId());

    textView = new TextView(context);  
    textView.setId(201);
    textView.setText("讀取中...");
    textView.setTextSize(14);
    textView.setTextColor(Color.BLACK);
    this.container.addView(this.textView, 1, textParams);
  }

  /**
   * Style 1 selects the small inverse spinner and style 2 the small spinner; any other style keeps
   * the current bar. The bar is re-added at index 0 with the original layout params.
   */
  public void setProgressStyle(int style) {
    // The old bar is removed before any replacement, so only one spinner sits at index 0.
    this.container.removeView(this.progressBar);

    switch(style){
      case 1:
        this.progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmallInverse);
      break;

      case 2:
        this.progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
      break;
    }

    // A new bar has no id, so it is given 202 again; without it the label's RIGHT_OF rule would
    // lose its anchor.
    this.progressBar.setId(202);
    this.container.addView(this.progressBar, 0, progressParams);
  } 

  public void setText(String text) {
    // Three dots are always appended, so setText("Saving") shows Saving...
    this.textView.setText(text + "...");
  }

  public void setTextColor(int color) {
    this.textView.setTextColor(color);
  }
}
