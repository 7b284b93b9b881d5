/*
 * Checks that tiAAM.PrepareAssets copies app assets out to storage, joining split assets, and that
 * a version file decides whether a copy runs again. Each target name in names pairs with the row
 * of parts at the same index. A null row copies the asset of that name, while a row of several
 * assets concatenates them in order.
 */
package ti.dfusionmobile.assets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ti.dfusionmobile.hwswinfo.tiHwSwInfo;

@RunWith(RobolectricTestRunner.class)
public class tiAAMTest {

	@Test
	public void scenarioAssetsAreCopiedToExternalStorageUnderTheirVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		tiHwSwInfo.Initialize(app);
		String[][] parts = { null, { "fonts/volvb.ttf", "fonts/volvbr.ttf" } };
		String[] names = { "fonts/volvb.ttf", "Scenario/both.bin" };
		// No version file exists yet, so no version matches.
		assertFalse(tiAAM.isCorrectVersionFilePresent(true, "1.0"));

		// With false, true the copy goes to external storage, in a folder named after the package.
		// The 2 matches the number of names.
		assertTrue(tiAAM.PrepareAssets(app, false, true, parts, names, 2, app.getPackageName(), "1.0"));
		File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
		byte[] bold;
		byte[] regular;
		try (InputStream in = app.getAssets().open("fonts/volvb.ttf")) {
			bold = in.readAllBytes();
		}
		try (InputStream in = app.getAssets().open("fonts/volvbr.ttf")) {
			regular = in.readAllBytes();
		}
		assertArrayEquals(bold, Files.readAllBytes(new File(dir, "fonts/volvb.ttf").toPath()));
		// Scenario/both.bin is the two fonts joined, so its length is the sum of theirs.
		assertEquals(bold.length + regular.length, new File(dir, "Scenario/both.bin").length());
		// version.info holds exactly the version string passed in.
		assertEquals("1.0", new String(Files.readAllBytes(new File(dir, "version.info").toPath()), "UTF-8"));
		assertTrue(tiAAM.isCorrectVersionFilePresent(true, "1.0"));
		assertFalse(tiAAM.isCorrectVersionFilePresent(true, "1.1"));

		// The same version is already recorded, so PrepareAssets returns false. A new version
		// returns true and rewrites version.info.
		assertFalse(tiAAM.PrepareAssets(app, false, true, parts, names, 2, app.getPackageName(), "1.0"));
		assertTrue(tiAAM.PrepareAssets(app, false, true, parts, names, 2, app.getPackageName(), "1.1"));
		assertTrue(tiAAM.isCorrectVersionFilePresent(true, "1.1"));
	}

	@Test
	public void scenarioAssetsInAppStorageKeepTheirNestedFolders() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[][] parts = { { "fonts/volvb.ttf" } };
		String[] names = { "Scenario/cars/bold.bin" };
		// With true, false the Scenario/ prefix maps to the app's private Scenario directory,
		// while deeper folders such as cars/ are kept.
		tiAAM.PrepareAssets(app, true, false, parts, names, 1, app.getPackageName(), "1.0");
		try (InputStream in = app.getAssets().open("fonts/volvb.ttf")) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(app.getDir("Scenario", 0), "cars/bold.bin").toPath()));
		}
	}
}
