/*
 * Robolectric tests of the best-times screen, which keeps its table in a text file of alternating
 * time and name lines, with ten lines for five entries. The tests trace a new time being placed,
 * named, pushed down by a faster game result and saved on back. They also check a start with no
 * score, a time too slow for a full table, and how ties are ordered.
 */
package com.vallarix.volvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CongratulationsActivityTest {

	static final File DIR = new File("/sdcard/volvoAR60");
	static final File FILE = new File(DIR, "volvo60.txt");

	/**
	 * Runs before and after each test so each one starts with no file. File.delete only removes an
	 * empty directory, so the file must go before its directory, and the directory before its
	 * parent.
	 */
	@Before
	@After
	public void removeScores() {
		FILE.delete();
		DIR.delete();
		DIR.getParentFile().delete();
	}

	static List<String> lines() throws Exception {
		return Files.readAllLines(FILE.toPath());
	}

	/**
	 * The extra key is Constants.ResultAttribute.SCORE; setup runs create, start and resume, so
	 * the screen has already read the score.
	 */
	private static ActivityController<CongratulationsActivity> open(String score) {
		return Robolectric.buildActivity(CongratulationsActivity.class, new Intent().putExtra("attr.score", score)).setup();
	}

	/**
	 * Maps table position 0 to 4 onto the five row layouts.
	 */
	private static LinearLayout row(Activity activity, int index) {
		int[] rows = { R.id.row_0_layout, R.id.row_1_layout, R.id.row_2_layout, R.id.row_3_layout, R.id.row_4_layout };
		return (LinearLayout) activity.findViewById(rows[index]);
	}

	@Test
	public void newTimeIsPlacedNamedAndReplaced() throws Exception {
		ActivityController<CongratulationsActivity> controller = open("01:05:04");
		CongratulationsActivity activity = controller.get();
		assertEquals("01:05:04", ((TextView) activity.findViewById(R.id.text_time_score)).getText().toString());
		assertTrue(ActivityHelper.getPlayed(activity));
		// The file is read only after a pause and resume, the cycle in which the table is written
		// out.
		controller.pause().resume();
		// An unnamed new entry is stored with the placeholder name, and each empty slot is stored
		// as a dash row.
		assertEquals(Arrays.asList("01:05:04", "Enter Name", "------", "------", "------", "------", "------", "------", "------", "------"), lines());
		assertEquals("1", ((TextView) activity.findViewById(R.id.row_0_rank)).getText().toString());
		assertEquals("01:05:04", ((TextView) activity.findViewById(R.id.row_0_score)).getText().toString());
		assertEquals(View.INVISIBLE, row(activity, 1).getVisibility());
		// Child 3 of a row holds the name; for the entry just placed it is an editable field.
		EditText name = (EditText) row(activity, 0).getChildAt(3);
		assertEquals("Enter Name", name.getHint().toString());

		name.setText("Bob");
		// Play again starts the game with request code 101 (RequestCode.GAME), passes the typed
		// name on, and writes it into the file.
		activity.findViewById(R.id.button_play_again).performClick();
		ShadowActivity.IntentForResult game = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.class.getName(), game.intent.getComponent().getClassName());
		assertEquals(101, game.requestCode);
		assertEquals("Bob", game.intent.getStringExtra("attr.user.name"));
		assertEquals("Bob", lines().get(1));

		controller.pause();
		// 00:50:00 is faster than 01:05:04, so it takes rank 1. The older entry moves to rank 2
		// and keeps the name it was given.
		shadowOf(activity).receiveResult(game.intent, Activity.RESULT_OK, new Intent().putExtra("attr.score", "00:50:00"));
		controller.resume();
		assertEquals("00:50:00", ((TextView) activity.findViewById(R.id.row_0_score)).getText().toString());
		assertEquals("01:05:04", ((TextView) activity.findViewById(R.id.row_1_score)).getText().toString());
		assertEquals("2", ((TextView) activity.findViewById(R.id.row_1_rank)).getText().toString());
		assertEquals("Bob", ((TextView) row(activity, 1).getChildAt(3)).getText().toString());
		// The new top row has an editable name field, yet there are still four children, so the
		// field replaces the name view instead of being added.
		assertEquals(4, row(activity, 0).getChildCount());

		((EditText) row(activity, 0).getChildAt(3)).setText("Cy");
		// Back saves the name typed for the top entry, finishes, and returns the latest score to
		// the caller.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("00:50:00", "Cy", "01:05:04", "Bob"), lines().subList(0, 4));
		assertEquals("00:50:00", shadowOf(activity).getResultIntent().getStringExtra("attr.score"));
	}

	/**
	 * With no score extra the screen finishes at once, with RESULT_OK and should.close.self set to
	 * true.
	 */
	@Test
	public void noScoreAsksTheCallerToClose() {
		CongratulationsActivity activity = Robolectric.buildActivity(CongratulationsActivity.class).create().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("should.close.self", false));
	}

	@Test
	public void slowerTimeThanAFullTableIsNotPlacedAndTiesKeepTheOlderAhead() throws Exception {
		DIR.mkdirs();
		// Fills all five slots, from 00:10:00 to 00:50:00.
		Files.write(FILE.toPath(), Arrays.asList("00:10:00", "A", "00:20:00", "B", "00:30:00", "C", "00:40:00", "D", "00:50:00", "E"));
		// 00:59:00 is slower than every entry in a full table, so the file stays the same and no
		// row becomes editable.
		CongratulationsActivity activity = open("00:59:00").get();
		assertEquals(Arrays.asList("00:10:00", "A", "00:20:00", "B", "00:30:00", "C", "00:40:00", "D", "00:50:00", "E"), lines());
		for (int i = 0; i < 5; i++) {
			assertEquals(4, row(activity, i).getChildCount());
			assertTrue(!(row(activity, i).getChildAt(3) instanceof EditText));
		}

		// The 00:20:00 tie goes below the older 00:20:00 entry, and the last entry drops off the
		// five-row table.
		open("00:20:00").get();
		assertEquals(Arrays.asList("00:10:00", "A", "00:20:00", "B", "00:20:00", "Enter Name", "00:30:00", "C", "00:40:00", "D"), lines());
	}
}
