/*
 * Full-screen start menu with two buttons that both open HelpActivity, the start button also
 * setting HELP_WITH_START_GAME. When the help-before-play request returns a result, its score is
 * passed on to CongratulationsActivity. When the congratulations request returns SHOULD_CLOSE
 * true, this menu finishes. Back closes the menu with a fade.
 */
package com.vallarix.volvo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.vallarix.volvo.utils.Constants;

public class RootActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The no-title request must come before setContentView, because Android rejects window
        // features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);                

        setContentView(R.layout.main);
        
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        ImageButton startButton = (ImageButton)findViewById(R.id.startGame);
        
        startButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				doOpenStartGame();
			}
		});
        
        ImageButton helpButton = (ImageButton)findViewById(R.id.helpButton);
        
        helpButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				doOpenHelpView();
			}
		});                   
	}
	
	
	private void doOpenStartGame() {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra(HelpActivity.HELP_WITH_START_GAME, Boolean.TRUE);
		// The request code tells onActivityResult to continue to the congratulations screen.
		startActivityForResult(intent, Constants.RequestCode.HELP_BEFORE_PLAY);
	}
	
	private void doOpenCongratulations(String theScore) {
		Intent intent = new Intent(this, CongratulationsActivity.class);
		intent.putExtra(Constants.ResultAttribute.SCORE, theScore);
		startActivityForResult(intent, Constants.RequestCode.CONGRATULATIONS);
	}

	private void doOpenHelpView() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivityForResult(intent, Constants.RequestCode.HELP);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
		case Constants.RequestCode.HELP_BEFORE_PLAY:
			// A null intent opens nothing, for example when help was left with back. A missing
			// score extra is passed on as null.
			if (data != null) {
				String score = data.getStringExtra(Constants.ResultAttribute.SCORE);
				doOpenCongratulations(score);	
			}	
			break;
			
		case Constants.RequestCode.CONGRATULATIONS:
			if (data != null) {
				// The flag defaults to false, so the menu stays open unless the flag is set
				// explicitly.
				boolean isShouldClose = data.getBooleanExtra(Constants.ResultAttribute.SHOULD_CLOSE, Boolean.FALSE);
				
				if (isShouldClose)
					finish();				
			}
			break;			

		default:
			break;
		}                        	
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes with a fade instead of the default back handling; every other key goes to
			// super.
			finish();				
    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    		consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}	
		return consumed;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
