/*
 * Shows the thank-you layout full screen with no title bar and fades it in; the title feature is
 * requested before setContentView, because the platform only accepts window features before
 * content is added.
 */
package com.vallarix.volvo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Thanks the player once a score has been sent.
 */
public class ThankYouAfterScoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.thank_you_after_score);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
