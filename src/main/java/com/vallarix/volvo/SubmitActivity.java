/*
 * Form for a username, an email and a news opt-in, prefilled from AppSettings and saved back
 * whenever a field loses focus and again on destroy. Submit posts the three values with
 * WSSendPostService to a fixed URL when neither field is blank, showing a progress dialog
 * meanwhile. A trimmed response of "OK" opens ThankYouActivity, and any return from it finishes
 * this form; other responses show a toast.
 */
package com.vallarix.volvo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import com.vallarix.volvo.utils.Constants;

public class SubmitActivity extends Activity {

	private EditText editUsername;
	private EditText editEmail;
	private CheckBox checkBoxReceiveNews;
	private Button buttonSubmit;

	private ProgressDialog dialog;

	/**
	 * Compared against the response after trimming.
	 */
	private final static String SUCCESSFUL_RESPONSE = "OK";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);        

		setContentView(R.layout.new_game);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		initWidgets();		
		fillWidgets();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Saves here as well, so text typed into a field that never lost focus is kept.
		AppSettings appSettings = new AppSettings();
    	String username = this.editUsername.getText().toString();
    	appSettings.setUsername(this, username);
    	
    	String email = this.editEmail.getText().toString();
    	appSettings.setEmail(this, email);
	}


	private void initWidgets() {
		editUsername = (EditText) findViewById(R.id.edit_username);
		
		// Each field is stored as soon as it loses focus.
		editUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String username = editUsername.getText().toString();
					AppSettings appSettings = new AppSettings();
					appSettings.setUsername(SubmitActivity.this, username);
				}
			}
		});
		
		editEmail = (EditText) findViewById(R.id.edit_email);
		
		editEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String email = editEmail.getText().toString();
					AppSettings appSettings = new AppSettings();
					appSettings.setEmail(SubmitActivity.this, email);
				}
			}
		});

		checkBoxReceiveNews = (CheckBox) findViewById(R.id.cb_news);
		buttonSubmit = (Button) findViewById(R.id.button_submit);
		
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSubmitClick();
			}
		});
	}
	
	private void fillWidgets() {
		AppSettings appSettings = new AppSettings();
		
    	String username = appSettings.getUsername(this);
    	String email = appSettings.getEmail(this);
    	
    	editUsername.setText(username);
    	editEmail.setText(email);
	}

	private void doSubmitClick() {

		final String username = editUsername.getText().toString();
		final String email = editEmail.getText().toString();
		// The checkbox state is sent as "Y" or "N".
		final String isReceiveNews = getReceiveNews(checkBoxReceiveNews.isChecked());

		// Whitespace-only fields count as empty, but the untrimmed text is what gets sent.
		if (!(username.trim().equals("")) && !(email.trim().equals(""))) {
			// The overridden hooks show a progress dialog before the request and dismiss it once a
			// result arrives; a null result only closes the dialog.
			WSSendPostService client = new WSSendPostService(createParamsMap(username, email, isReceiveNews)) {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					dialog = new ProgressDialog(SubmitActivity.this);
					dialog.setTitle("Sending data...");
					dialog.show();
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					if (dialog != null)
						dialog.dismiss(); 

					Log.e("StartGameMenu", "result = " + result);
					
					if (result != null) {
						doOpenThanksMenu(result, email);
					}
				}			

			};
			client.execute("https://www.brand-site.example/campaign/post.aspx");		
		} else {
			Toast.makeText(this, "Fields shouldn't be empty", Toast.LENGTH_SHORT).show();
		}		
	}
	
	private void doOpenThanksMenu(String theResponse, String theEmail) {
		
		// Trimming lets "OK" followed by a line break count as success; any other text shows
		// "Invalid email".
		theResponse = theResponse.trim();
		if (theResponse.equals(SUCCESSFUL_RESPONSE)) {		
			Intent intent = new Intent(this, ThankYouActivity.class);
			intent.putExtra(Constants.ResultAttribute.EMAIL, theEmail);
			startActivityForResult(intent, Constants.RequestCode.THANKYOU);
		} else {
			Toast.makeText(this, "Invalid email", Toast.LENGTH_SHORT).show();
		}				
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* resultCode and data are not used */

		switch (requestCode) {

		case Constants.RequestCode.THANKYOU:
			// Any return from the thank-you screen closes this form, whatever its result.
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			break;

		default:
			
			break;
		}
	}	
	private String getReceiveNews(boolean theReceive) {
		return theReceive ? "Y" : "N";
	}
	
	private HashMap<String, String> createParamsMap(String theUsername, String theEmail,
			String theReceiveNews) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Form field names expected by the post endpoint: userid, email and optin.
		params.put("userid", theUsername);
		params.put("email", theEmail);
		params.put("optin", theReceiveNews);
		return params;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}			
		return consumed;
	} 
}
