/*
 * Robolectric checks of two simple views. One checks the first text of the thank-you-after-score
 * layout. The other checks that the loading dialog uses the theme it is given and shows an
 * indeterminate spinner.
 */
package com.vallarix.volvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimatedRotateDrawable;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallarix.volvo.utils.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void thankYouAfterScoreShowsItsLayout() {
		ThankYouAfterScoreActivity activity = Robolectric.setupActivity(ThankYouAfterScoreActivity.class);
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Thank you", ((TextView) layout.getChildAt(0)).getText().toString());
	}

	@Test
	public void loadingDialogShowsTheProgressSpinnerInItsTheme() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LoadingDialog dialog = new LoadingDialog(activity, R.style.CustomDialogTheme);
		dialog.show();
		assertTrue(dialog.isShowing());
		// The dialog's context carries the theme passed to its constructor.
		assertEquals(R.style.CustomDialogTheme, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		ProgressBar progress = (ProgressBar) content.getChildAt(0);
		// The indeterminate drawable is a rotating animation, which is what makes the progress bar
		// a spinner.
		assertTrue(progress.getIndeterminateDrawable() instanceof AnimatedRotateDrawable);
	}
}
