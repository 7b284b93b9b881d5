/*
 * Shows a full-screen thank-you screen that greets the saved user name and offers a button to
 * start the game. The game's result comes back through onActivityResult, which opens the
 * congratulations screen with the score. When that screen returns, this activity hands the score
 * and a close flag to its own caller and finishes. Back also finishes, with the same fade
 * transition.
 */
package com.vallarix.volvo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vallarix.volvo.utils.Constants;

/**
 * Displays a thank you dialog. It lets player play
 * a new game
 *
 */
public class ThankYouActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first; Android rejects the request afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.thank_you);
		// Fades the window in as this activity opens; the same fade pair is reused whenever it
		// closes.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		initWidgets();
	}	
	
	private void initWidgets() {
		Intent theIntent = getIntent();
		
		/**
		 * display the user name
		 */
		AppSettings settings = new AppSettings();
		String credential = settings.getUsername(this);
		
		TextView textEmail = (TextView)findViewById(R.id.text_thank_email);
		textEmail.setText("Thank you, " + credential);

		boolean hasPlayedBefore = theIntent.getBooleanExtra(Constants.ResultAttribute.PLAY_AGAIN, true);
		Log.e("ThankYouActivity", "HasPlayedGame = "+((VolvoApplication)getApplication()).isHasPlayedGame());
		
		// The application-wide flag picks the button look: when set, the TextView03 prompt is
		// emptied and the start button gets the play-again image; otherwise the layout's defaults
		// stay.
		if(((VolvoApplication)getApplication()).isHasPlayedGame()){
			Log.e("ThankYouActivity", "did play game- show play again");
			((TextView)findViewById(R.id.TextView03)).setText("");
			Button submit = (Button) findViewById(R.id.button_thank_start_game);
			submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_again_button));
		}else{
			Log.e("ThankYouActivity", "didnot play game- show play game");
		}
		
		Button buttonStart = (Button)findViewById(R.id.button_thank_start_game);	
		// Starts the game under the GAME request code, so its result returns to onActivityResult
		// below.
		buttonStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ThankYouActivity.this, MainActivity.class);
				startActivityForResult(intent, Constants.RequestCode.GAME);	
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
			case Constants.RequestCode.GAME: {
				//start the congratulations page
				// A game closed without a result, as by Back, hands back no Intent and opens nothing.
				if (data == null) break;
				Intent intent = new Intent(ThankYouActivity.this, CongratulationsActivity.class);
				intent.putExtra(Constants.ResultAttribute.SCORE, data.getStringExtra(Constants.ResultAttribute.SCORE));
				startActivityForResult(intent, Constants.RequestCode.CONGRATULATIONS);
			} break;
		
			case Constants.RequestCode.CONGRATULATIONS: {
				// prepare the send the result back to the caller activity
				Intent intent = new Intent();
				// A congratulations screen closed without data still yields RESULT_OK with
				// SHOULD_CLOSE set, only without a score.
				if (data != null) {
					intent.putExtra(Constants.ResultAttribute.SCORE, data.getStringExtra(Constants.ResultAttribute.SCORE));
				}
				intent.putExtra(Constants.ResultAttribute.SHOULD_CLOSE, Boolean.TRUE);
				setResult(Activity.RESULT_OK, intent);
				
				// close the dialog
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
		// data, unlike the congratulations path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
