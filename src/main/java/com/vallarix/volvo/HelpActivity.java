/*
 * Help screen with one button whose role depends on the launching intent's HELP_WITH_START_GAME
 * extra. When the extra is true, the button is restyled and sized as a start-game button and opens
 * the game for a result; otherwise it simply closes the screen. When the game started from here
 * reports back, this screen passes any score on to its own caller and closes, so the game's result
 * reaches whoever opened help. Back closes the screen with a fade and sets no result.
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
import android.widget.LinearLayout;

import com.vallarix.volvo.utils.Constants;

public class HelpActivity extends Activity {

    public static final String HELP_WITH_START_GAME = "help.with.start.game";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

     
        // Requested after super.onCreate but before setContentView, since Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Remove notification bar

        setContentView(R.layout.help);

        ImageButton returnButton = (ImageButton)findViewById(R.id.button_return);
		// The extra defaults to false, so a plain launch shows the return button.
		boolean hasStartGameButton = getIntent().getBooleanExtra(HELP_WITH_START_GAME, Boolean.FALSE);
		if (hasStartGameButton) {
			returnButton.setBackgroundResource(R.drawable.start_game_button_drawable);
			setStartButtonParams(returnButton);
		}
		else {
			returnButton.setBackgroundResource(R.drawable.return_button_drawable);
		}

		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doButtonClick();
				
			}
		});
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
	//Widgets
    private void doButtonClick() {
    	// Reads the extra again rather than storing it, so what a click does always matches the
    	// button that onCreate drew.
    	boolean hasStartGameButton = getIntent().getBooleanExtra(HELP_WITH_START_GAME, Boolean.FALSE);
    	if (hasStartGameButton) {
    		doStartGame();
    	}
    	else {
    		doBack();
    	}
    }
    private void doStartGame() {
		ActivityHelper.openGame(this);
	}

	private void doBack() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constants.RequestCode.GAME:
			// An intent is returned even without a score, so the caller always gets RESULT_OK;
			// only a non-null SCORE extra is copied into it.
			Intent intent = new Intent();

			String score = null;

			if (data != null) {
				score = data.getStringExtra(Constants.ResultAttribute.SCORE);
				if (score != null) {
					intent.putExtra(Constants.ResultAttribute.SCORE, score);
				}
			}
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes without setResult, so a caller that started this for a result receives
			// RESULT_CANCELED with no data.
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			handled = true;
		}

		else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	private void setStartButtonParams(ImageButton theButton) {
		float scale = getResources().getDisplayMetrics().density;
		// Converts 140 by 28 density-independent pixels into physical pixels. At density 2.0 that
		// gives 280 by 56, and the int cast truncates any fraction.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(140*scale), (int)(28*scale));
		theButton.setLayoutParams(lp);
	}
}
