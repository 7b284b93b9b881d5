/*
 * Shows a dialog whose only content is a spinner on black, animated by the app's progress
 * drawable. The view is built in the constructor, so the dialog is ready once created.
 */
package com.vallarix.volvo.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.vallarix.volvo.R;

/**
 * Dialog showing an indeterminate progress indicator
 */
public class LoadingDialog extends Dialog {
	private Context context;
	
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// createView reads the context field, so that field must be assigned first.
		setContentView(createView());
	}
	
	private LinearLayout createView() {
		LinearLayout layoutContent = new LinearLayout(context);
		ProgressBar progress = new ProgressBar(context);
		progress.setBackgroundColor(Color.BLACK);
		progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress));
		layoutContent.addView(progress);
		
		
		return layoutContent;
	}

}
