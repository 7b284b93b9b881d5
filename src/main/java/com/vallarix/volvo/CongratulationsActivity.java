/*
 * Shows the finished game's time next to a best-times table of five rows kept in a text file on
 * external storage, lets the player name a newly placed time, and starts a replay. onCreate takes
 * the time from the launching intent and wires the five rows into three parallel lists. onResume
 * then runs doGetScores, which loads the file and, if the time has not been placed yet, inserts it
 * with orderScore, saves the file and draws the table with doFillScoresTable. The rank held in
 * scoreRank picks the row that gets an editable name field, and updateUserId writes that field
 * back to the file before a replay or on any key press.
 */
package com.vallarix.volvo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallarix.volvo.model.vo.ScoreVO;
import com.vallarix.volvo.utils.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CongratulationsActivity extends Activity {

	public static final String SCORE_PARAM = "00:35:421";


	/**
	 * Shared by the callbacks of both network tasks: each onPreExecute replaces it and the
	 * matching onPostExecute dismisses it.
	 */
	private ProgressDialog dialog;

	/**
	 * orderScore reads this at fixed character positions 0-1, 3-4 and 6-7 (minutes, seconds, first
	 * two millisecond digits), so it needs at least eight characters in that layout.
	 */
	private String scoreTime;

	/**
	 * rankWidgets, scoresWidgets and scoreRow are parallel lists: index i holds the rank text, the
	 * time text and the layout of row i.
	 */
	private List<TextView> rankWidgets;
	private List<TextView> scoresWidgets;
	/**
	 * The table last drawn by doGetScores; updateUserId edits the placed entry in it and saves the
	 * whole list back to the file.
	 */
	private List<ScoreVO> scoreList;
	private List<LinearLayout> scoreRow;

	/**
	 * The name typed for the placed time, or the name returned by a replay; it fills the name
	 * field and is passed to the next game.
	 */
	private String scoreUser; 
	/**
	 * 9 lies outside ranks 1..5, so until orderScore places the time no row gets the name field
	 * and updateUserId does nothing. A new time from a replay sets it back to 9, and only then is
	 * a time placed again.
	 */
	private int scoreRank = 9;

	/**
	 * Must equal the five row layouts wired in initializeWidgets.
	 */
	private static final int ROW_COUNT = 5;
	/**
	 * Dashes mark an unused row: initScore writes EMPTY_ROW_LONG, orderScore treats a time whose
	 * first character is EMPTY_ROW_SHORT as a free slot, and doFillScoresTable hides any row whose
	 * time contains a dash.
	 */
	private static final String EMPTY_ROW_SHORT = "-";
	private static final String EMPTY_ROW_LONG = "------";


	/**
	 * The window feature is requested before setContentView, which Android requires.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Setup activity
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Remove notification bar

		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_game);

		TextView tv = (TextView)findViewById(R.id.text_time_score);
		TextView t2 = (TextView)findViewById(R.id.TextView04);

		Typeface f = Typeface.createFromAsset(getAssets(),"fonts/volvbr.ttf");
		tv.setTypeface(f);
		t2.setTypeface(f);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		// The has-played preference is set as soon as this screen opens, before the time has been
		// checked.
		ActivityHelper.setPlayed(this);
		Log.e("CongratulationsActivity", "setPlayed now");
		initializeWidgets();
	}

	//Widgets

	private void initializeWidgets() {		
		TextView tvScore = (TextView)findViewById(R.id.text_time_score);
		tvScore.setText(getIntent().getStringExtra(Constants.ResultAttribute.SCORE));
		String score = tvScore.getText().toString().trim();
		// A blank time ends the screen with SHOULD_CLOSE so that the caller can close too.
		// finish() does not return early, so the widget setup below still runs.
		if (score.equals("")) {
			//exit game as something went wrong
			Intent intent = new Intent();
			intent.putExtra(Constants.ResultAttribute.SHOULD_CLOSE, Boolean.TRUE);
			setResult(RESULT_OK, intent);
			finish(); 
		}else {
			scoreTime = getIntent().getStringExtra(Constants.ResultAttribute.SCORE);
			VolvoApplication app = (VolvoApplication)getApplication();
			// Records the play on the application object as well, separately from the preference
			// flag set in onCreate.
			app.setHasPlayedGame(true);
		}

		Button playGameButton = (Button)findViewById(R.id.button_play_again);
		playGameButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				doPlayAgain();
			}
		});

		AppSettings appSettings = new AppSettings();
		String username = appSettings.getUsername(this);
		Log.e("CongratulationsActivity", "username = " + username);


		scoreRow = new ArrayList<LinearLayout>();
		scoresWidgets = new ArrayList<TextView>();
		rankWidgets = new ArrayList<TextView>();


		LinearLayout row0 = (LinearLayout)findViewById(R.id.row_0_layout);
		TextView row0Rank = (TextView)findViewById(R.id.row_0_rank);
		TextView row0Score = (TextView)findViewById(R.id.row_0_score);

		LinearLayout row1 = (LinearLayout)findViewById(R.id.row_1_layout);
		TextView row1Rank = (TextView)findViewById(R.id.row_1_rank);
		TextView row1Score = (TextView)findViewById(R.id.row_1_score);

		LinearLayout row2 = (LinearLayout)findViewById(R.id.row_2_layout);
		TextView row2Rank = (TextView)findViewById(R.id.row_2_rank);
		TextView row2Score = (TextView)findViewById(R.id.row_2_score);

		LinearLayout row3 = (LinearLayout)findViewById(R.id.row_3_layout);
		TextView row3Rank = (TextView)findViewById(R.id.row_3_rank);
		TextView row3Score = (TextView)findViewById(R.id.row_3_score);

		LinearLayout row4 = (LinearLayout)findViewById(R.id.row_4_layout);
		TextView row4Rank = (TextView)findViewById(R.id.row_4_rank);
		TextView row4Score = (TextView)findViewById(R.id.row_4_score);


		// The add order ties row i to index i in all three lists, and doFillScoresTable and
		// updateUserId both rely on that.
		scoreRow.add(row0);
		scoreRow.add(row1);
		scoreRow.add(row2);
		scoreRow.add(row3);
		scoreRow.add(row4);


		rankWidgets.add(row0Rank);
		rankWidgets.add(row1Rank);
		rankWidgets.add(row2Rank);
		rankWidgets.add(row3Rank);
		rankWidgets.add(row4Rank);

		scoresWidgets.add(row0Score);
		scoresWidgets.add(row1Score);
		scoresWidgets.add(row2Score);
		scoresWidgets.add(row3Score);
		scoresWidgets.add(row4Score);
	}


	//Actions

	private void doPlayAgain() {

		Log.e("CongratulationsActivity", "playing again");
		// The typed name is saved first, so scoreUser carries it into the replay and the file
		// keeps it.
		updateUserId();
		ActivityHelper.openGameAgain(this, scoreUser);
	}
	/**
	 * Opens the submit screen.
	 */
	private void doOpenEnterToWin() {
		Intent intent = new Intent(this, SubmitActivity.class);
		startActivityForResult(intent, Constants.RequestCode.SUBMIT);
	}

	/**
	 * doSubmitScore() method
	 * Opens the submit screen if no username is stored, otherwise posts the score.
	 */
	private void doSubmitScore() {
		AppSettings appSettings = new AppSettings();
		String username = appSettings.getUsername(this);
		String email = appSettings.getEmail(this);

		if (username.equals("")) {
			Intent intent = new Intent(this, SubmitActivity.class);
			startActivity(intent);
		}
		else {
			WSSendPostService client = new WSSendPostService(createParamsMap(username, email, scoreTime)) {
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = new ProgressDialog(CongratulationsActivity.this);
					dialog.setTitle("Sending data...");
					dialog.show();
				}

				// The thank-you screen opens whatever the result is; the result itself is only
				// logged.
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (dialog != null) {
						dialog.dismiss();
					}
					Log.e("StartGameMenu", "result = " + result);
					Intent intent = new Intent(CongratulationsActivity.this, ThankYouAfterScoreActivity.class);
					startActivity(intent);
				};
			};
			client.execute(new String[] {"https://www.game-backend.example/scores-service/post.aspx"});
		}
	}

	private HashMap<String, String> createParamsMap(String theUsername, String theEmail, String score) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", theUsername);
		map.put("email", theEmail);
		map.put("score", score);
		return map;
	}

	/**
	 * doSendRequest()> Requests the top scores from the scores service and fills the table with them
	 */
	private void doSendRequest() {
		// With one entry, buildUrl returns "?count=5", so the request asks for five scores.
		String url = "https://www.game-backend.example/scores-service/scores.aspx" + buildUrl(createParamsMap("5"));
		
		WSGetScoresService client = new WSGetScoresService(scoreTime) {
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(CongratulationsActivity.this);
				dialog.setTitle("Loading scores...");
				dialog.show();
			}

			protected void onPostExecute(List<ScoreVO> result) {
				super.onPostExecute(result);
				if (dialog != null) {
					dialog.dismiss();
				}
				// A null list is treated as a failed request. An empty list still goes to
				// doFillScoresTable, which then draws no rows.
				if (result == null) { //error on request
					showDialog("Failed to load scores");
				} else {
					doFillScoresTable(result);					
				}
			};
		};
		client.execute(new String[] {url});
	}

	/**
	 * Reads the file as five pairs of lines, time first and then user id, and numbers them 1 to 5
	 * by position. A file shorter than ten lines leaves the missing fields null. If the file
	 * cannot be opened or read, initScore's empty table is used instead.
	 */
	private void doGetScores() {
		List<ScoreVO> scores = new ArrayList<ScoreVO>();
		try {
			BufferedReader in = new BufferedReader(new FileReader("/sdcard/volvoAR60/volvo60.txt"));
			//read all scores						
			for (int count =0; count < ROW_COUNT; count++) {
				ScoreVO temp = new ScoreVO();
				temp.setRank("" +(count+1));

				String str = in.readLine();
				if (str != null)
					temp.setTime(str);

				str = in.readLine();												
				if (str != null)
					temp.setUserId(str);

				scores.add(temp);

			}
			in.close();		

		} catch (IOException e) {
			scores = initScore();
		}
		// Once the time is placed, scoreRank is 5 or less, so later resumes only redraw the stored
		// table and never insert the same time a second time.
		if (scoreRank > ROW_COUNT) scores = orderScore(scores);
		doFillScoresTable(scores);
		// Kept for updateUserId, which changes the placed entry and rewrites the file from this
		// list.
		scoreList = scores;
	}

	/**
	 * initScore method
	 * Writes a scores file of empty rows and returns those empty rows.
	 */
	private List<ScoreVO> initScore() {
		//initialize  score
		List<ScoreVO> scores = new ArrayList<ScoreVO>();
		try {
			File dir = new File ("/sdcard/volvoAR60");
			// The result of mkdirs is ignored; if the folder still cannot be written, the
			// FileWriter below throws and the catch logs it. Any rows built before the exception
			// are returned.
			dir.mkdirs();

			BufferedWriter out = new BufferedWriter(new FileWriter("/sdcard/volvoAR60/volvo60.txt"));
			for (int i =0; i < ROW_COUNT; i++) {
				out.write(EMPTY_ROW_LONG);//ss	
				out.newLine();
				out.write(EMPTY_ROW_LONG); //uid
				out.newLine();

				ScoreVO temp = new ScoreVO();
				temp.setRank("" + (i+1));
				temp.setTime(EMPTY_ROW_LONG);
				temp.setUserId(EMPTY_ROW_LONG);															
				scores.add(temp);
			}
			out.close();
		} catch (IOException e) {
			Log.i("Writing to File: ","Failed at writing");
		}
		return scores; 

	}

	/**
	 * Walks the rows from top to bottom and puts the current time into the first one that is empty
	 * or strictly slower, then renumbers the rows after it. For example, a current time of
	 * 00:35:421 against a stored 00:40:100 at index 0: the minutes tie at 0, and 35 < 40, so the
	 * new time takes rank 1, the old rank 1 moves to index 1, scoreRank becomes 1 and the file is
	 * saved.
	 */
	private List<ScoreVO> orderScore(List<ScoreVO> scores) {
		// minutes, seconds and the first two millisecond digits of the current time
		char[] cur = scoreTime.toCharArray();
		int curmin  = Integer.parseInt(cur[0] + "" + cur[1]);
		int cursec  = Integer.parseInt(cur[3] + "" + cur[4]);
		int curmil  = Integer.parseInt(cur[6] + "" + cur[7]);
		boolean doneInsertScore = false;

		for (int i = 0; i<ROW_COUNT; i++){


			char[] c = scores.get(i).getTime().toCharArray();

			if (doneInsertScore) {
				// After the insert, index i holds the row that used to sit at i-1, so its rank
				// text is rewritten as i+1.
				scores.get(i).setRank("" + (i +1));
			}
			else {
				// Only the first character is checked, and an empty slot is taken before any time
				// comparison is made.
				if (String.valueOf(c[0]).equals(EMPTY_ROW_SHORT)) {//check if the score is empty if yes add current
					//add value to slot
					ScoreVO temp = new ScoreVO();
					temp.setRank("" + (i +1));

					temp.setTime(scoreTime);
					temp.setUserId("Enter Name");


					scores.add(i, temp);

					// The insert makes six entries; removing index 5 drops the previous last row,
					// so the table stays at five.
					if (scores.size() > ROW_COUNT) {
						scores.remove(ROW_COUNT);
					}

					scoreRank = i + 1;

					// Saved at once with the placeholder user id; updateUserId later replaces it
					// with the typed name.
					saveScores(scores);

					doneInsertScore = true;
				}
				else if ((curmin < Integer.parseInt(c[0] + "" + c[1]))||
						(curmin == Integer.parseInt(c[0] + "" + c[1]) && (cursec < Integer.parseInt(c[3] + "" + c[4]))) ||
						(curmin == Integer.parseInt(c[0] + "" + c[1]) && (cursec == Integer.parseInt(c[3] + "" + c[4])) && (curmil < Integer.parseInt(c[6] + "" + c[7])))) {

					//add currentscore to the slot
					ScoreVO temp = new ScoreVO();
					// Reached only when the current time is strictly faster. Only the first two
					// millisecond digits are compared, so 00:35:421 and 00:35:429 tie, and a tie
					// leaves the stored row in place.
					temp.setRank( "" + (i +1));

					temp.setTime(scoreTime);
					temp.setUserId("Enter Name");


					scores.add(i, temp);

					if (scores.size() > ROW_COUNT) {
						scores.remove(ROW_COUNT);
					}

					scoreRank = i + 1;

					saveScores(scores);

					doneInsertScore = true;
				}
			}
		}
		return scores;
	}

	/**
	 * Rewrites the whole file as ten lines, a time and then a user id for each row, in list order.
	 * The list must hold at least five entries. Ranks are not written, because doGetScores derives
	 * them from position.
	 */
	private void saveScores(List<ScoreVO> scores) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter("/sdcard/volvoAR60/volvo60.txt"));
			for (int i = 0; i < ROW_COUNT; i++) {
				out.write(scores.get(i).getTime());//ss	
				out.newLine();
				out.write(scores.get(i).getUserId()); //uid
				out.newLine();
			}
			out.close();
		} catch (IOException e) {
			Log.i("Writing to File: ","Failed at writing");
		}
	}


	/**
	 * Draws up to five rows. Before one name view is appended, every child after a row's first
	 * three is removed, so redrawing never stacks name views. The row at scoreRank gets an
	 * editable field and every other row gets a plain label.
	 */
	private void doFillScoresTable(List<ScoreVO> theResult) {
		int size = theResult.size();
		if (size > ROW_COUNT) size = ROW_COUNT;				
		for (int index = 0; index < size; index++) {
			ScoreVO score = theResult.get(index);

			// EditText extends TextView, which is what lets updateUserId read this field back
			// through a TextView cast.
			if (scoreRank == index +1) {
				EditText temp = new EditText(this);
				if (scoreUser != null) {
					temp.setText(scoreUser);
				}
				else {
					temp.setHint("Enter Name");
				}
				temp.setTextSize(13);
				Typeface f = Typeface.createFromAsset(getAssets(),"fonts/volvb.ttf");
				temp.setTypeface(f);
				temp.setBackgroundColor(Color.GRAY);
				temp.setPadding(15, 0, 0, 0);

				temp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 50));
				temp.setGravity(Gravity.CENTER_VERTICAL);
				temp.setHintTextColor(Color.BLACK);

				if (scoreRow.get(index).getChildCount() > 3) {
					scoreRow.get(index).removeViews(3, scoreRow.get(index).getChildCount() - 3);
				}
				// This becomes child 3 of the row, the index that updateUserId reads.
				scoreRow.get(index).addView(temp);
			}

			else {
				TextView temp = new TextView(this);
				if (score.getUserId() != null) {
					temp.setText(score.getUserId());
				}
				temp.setTextSize(13);
				temp.setTextColor(Color.BLACK);
				Typeface f = Typeface.createFromAsset(getAssets(),"fonts/volvb.ttf");
				temp.setTypeface(f);
				temp.setPadding(15, 0, 0, 0);
				temp.setBackgroundColor(Color.TRANSPARENT);

				temp.setLayoutParams(new ViewGroup.LayoutParams(350, 22));
				temp.setGravity(Gravity.CENTER_VERTICAL);

				if (scoreRow.get(index).getChildCount() > 3) {
					scoreRow.get(index).removeViews(3, scoreRow.get(index).getChildCount() - 3);
				}
				scoreRow.get(index).addView(temp);
			}

			if (score.getRank() != null) {
				rankWidgets.get(index).setText(score.getRank());
			}

			if (score.getTime() != null) {
				scoresWidgets.get(index).setText(score.getTime());
			}

			// INVISIBLE hides the row but keeps its space in the layout, so the rows below do not
			// move up.
			if (score.getTime().contains("-")) {
				scoreRow.get(index).setVisibility(View.INVISIBLE);
			}
			else {
				scoreRow.get(index).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Does nothing until a time has been placed. With rank 2, for example, it reads child 3 of row
	 * index 1, stores that text in scoreList[1], rewrites the file and keeps the name in
	 * scoreUser.
	 */
	private void updateUserId() {
		if (scoreRank <= ROW_COUNT) {
			TextView temp = (TextView) scoreRow.get(scoreRank-1).getChildAt(3);

			CharSequence user = temp.getText();

			scoreList.get(scoreRank-1).setUserId(user.toString());
			saveScores(scoreList);
			scoreUser = user.toString();
		}
	}

	private HashMap<String, String> createParamsMap(String theCount) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("count", theCount);
		return map;
	}

	/**
	 * Starts with "?", appends key=value& for each entry, and then removes the final character. So
	 * {count=5} becomes "?count=5". With several entries the order follows HashMap iteration,
	 * which Java does not define.
	 */
	private String buildUrl(HashMap<String, String> theParams) {
		String url = "?";

		Log.e("WSSendGetService", "size = " + theParams.size());
		Set<Map.Entry<String, String>> set = theParams.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		String key;
		String value;
		while (it.hasNext()) {
			Map.Entry<String, String> me = it.next();
			key = me.getKey();
			value = me.getValue();
			url += key + "=" + value + "&";

			Log.e("WSSendGetService", "url = " + url);
		}
		url = url.substring(0, url.length() - 1); //remove '&' delimeter
		Log.e("WSSendGetService", "url = " + url);
		return url;
	}

	private void showDialog(String theMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back and outside touches do nothing; only the OK button closes it.
		builder.setMessage(theMessage)
		.setCancelable(false)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.show();
	}

	//Activity life cycle
	@Override
	protected void onResume() {


		super.onResume();
		// onActivityResult runs before onResume, so a time returned by a replay (request 101) is
		// already in scoreTime when the table is rebuilt here. A plain resume places no time, it
		// only reads the table back.
		doGetScores();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("CongratulationsActivity", "[onActivityResult] requestCode = " + requestCode);
		Log.e("CongratulationsActivity", "[onActivityResult] resultCode = " + resultCode);
		Log.e("CongratulationsActivity", "[onActivityResult] data = " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// Only the GAME request is handled, and the result code is not checked: any non-null data
		// is used. A time in it replaces both the shown and the ranked time and resets scoreRank.
		switch (requestCode) {
		case Constants.RequestCode.GAME:
			if (data != null) {
				String score = data.getStringExtra(Constants.ResultAttribute.SCORE);
				String userId = data.getStringExtra(Constants.ResultAttribute.USERNAME);

				if (userId != null) {
					scoreUser = userId;
					Log.e("CongratulationsActivity", "user = " + userId);
				}

				if (score != null) {
					TextView tvScore = (TextView)findViewById(R.id.text_time_score);
					tvScore.setText(score);
					scoreTime = score;
					scoreRank = 9;
					Log.e("CongratulationsActivity", "score = " + score);
				}
				else {
					Log.e("CongratulationsActivity", "else score = " + score);
				}	
			}
			else {
				Log.e("CongratulationsActivity", "data == null");
			}
			break;
		}		

	}


	@Override
	protected void onDestroy() {
		Log.e("CongratulationsActivity", "exit congrat");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press, not only back, saves the typed name first.
		updateUserId();
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result has to be set before finish(), or it never reaches the caller.
			Intent intent = new Intent();
			// Returns the latest time, including one from a replay, to the caller under SCORE.
			intent.putExtra(Constants.ResultAttribute.SCORE, scoreTime);
			setResult(RESULT_OK, intent);
			finish();
			// Called right after finish() so that the closing transition uses the fade.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			handled = true;
		}

		else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

}
