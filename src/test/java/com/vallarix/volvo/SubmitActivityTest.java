/*
 * Robolectric tests of the entry form against a local campaign server that appends each accepted
 * entry to a file. They cover prefilled fields, saving on focus loss, a good submission leading to
 * thanks, refused or empty input that only shows a toast, and saving the fields on destroy.
 */
package com.vallarix.volvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import campaign.CampaignServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitActivityTest {

	/**
	 * Gives each test its own fresh entries file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File entries;
	private CampaignServer server;
	private Application app;
	private AppSettings settings = new AppSettings();

	/**
	 * Port 0 lets the OS choose a free port. The name and email are stored first so the form opens
	 * prefilled.
	 */
	@Before
	public void startCampaignServer() throws Exception {
		entries = folder.newFile();
		server = new CampaignServer(0, entries.getPath());
		server.pointCampaignUrlHere();
		app = RuntimeEnvironment.getApplication();
		settings.setUsername(app, "Ann");
		settings.setEmail(app, "ann@host.example");
	}

	@After
	public void stopCampaignServer() {
		server.stop();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void goodEntryIsKeptAndOpensThankYouWhoseReturnClosesTheForm() throws Exception {
		SubmitActivity activity = Robolectric.setupActivity(SubmitActivity.class);
		EditText name = (EditText) activity.findViewById(R.id.edit_username);
		assertEquals("Ann", name.getText().toString());
		assertEquals("ann@host.example", ((EditText) activity.findViewById(R.id.edit_email)).getText().toString());

		name.setText("Bob");
		// Losing focus on the name field saves it straight away.
		name.getOnFocusChangeListener().onFocusChange(name, false);
		assertEquals("Bob", settings.getUsername(app));

		((CheckBox) activity.findViewById(R.id.cb_news)).setChecked(true);
		activity.findViewById(R.id.button_submit).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// The submission completes off the main thread, so the test polls until the next screen
		// has been started.
		Wait.until(() -> shadow.peekNextStartedActivityForResult() != null);

		ShadowActivity.IntentForResult thanks = shadow.getNextStartedActivityForResult();
		assertEquals(ThankYouActivity.class.getName(), thanks.intent.getComponent().getClassName());
		assertEquals("ann@host.example", thanks.intent.getStringExtra("attr.user.email"));
		// The entry is stored as name, email and Y for the checked news box, separated by tabs and
		// ending in a newline.
		assertEquals("Bob\tann@host.example\tY\n", new String(Files.readAllBytes(entries.toPath()), "UTF-8"));

		// Any result from the thank-you screen, even a cancel, closes the form.
		shadow.receiveResult(thanks.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedOrEmptyEntriesOnlyToastAndClosingSavesTheFields() throws Exception {
		ActivityController<SubmitActivity> controller = Robolectric.buildActivity(SubmitActivity.class).setup();
		SubmitActivity activity = controller.get();

		type(activity, R.id.edit_email, "ann-at-host");
		activity.findViewById(R.id.button_submit).performClick();
		// The test waits because this toast may only appear after background work.
		Wait.until(() -> "Invalid email".equals(ShadowToast.getTextOfLatestToast()));

		type(activity, R.id.edit_username, " ");
		activity.findViewById(R.id.button_submit).performClick();
		// A name made only of spaces counts as empty, and this toast appears at once. Nothing is
		// started and nothing is written to the file.
		assertEquals("Fields shouldn't be empty", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, entries.length());

		controller.pause().stop().destroy();
		// Destroy saves the fields exactly as typed, blank name included.
		assertEquals(" ", settings.getUsername(app));
		assertEquals("ann-at-host", settings.getEmail(app));
	}
}
