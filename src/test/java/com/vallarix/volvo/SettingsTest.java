/*
 * Robolectric checks of the two settings stores. They cover defaults, persistence across new
 * instances and clearing.
 */
package com.vallarix.volvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vallarix.volvo.utils.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * AppSettings returns empty strings and false before anything is saved. A fresh instance reads
	 * back the saved values, so they live in storage and not in the object.
	 */
	@Test
	public void appSettingsKeepNameEmailAndHasPlayed() {
		AppSettings settings = new AppSettings();
		assertEquals("", settings.getUsername(app));
		assertEquals("", settings.getEmail(app));
		assertFalse(settings.getHasPlayed(app));

		settings.setUsername(app, "Ann");
		settings.setEmail(app, "ann@host.example");
		settings.setHasPlayed(app);
		AppSettings later = new AppSettings();
		assertEquals("Ann", later.getUsername(app));
		assertEquals("ann@host.example", later.getEmail(app));
		assertTrue(later.getHasPlayed(app));
	}

	/**
	 * StoreUtils returns null for missing values, unlike AppSettings, and clearStore removes both
	 * the name and the email.
	 */
	@Test
	public void storeUtilsSavesReadsAndClearsCredentials() {
		assertNull(StoreUtils.getUsername(app));
		StoreUtils.saveUserCredentials(app, "Ann", "ann@host.example");
		assertEquals("Ann", StoreUtils.getUsername(app));
		assertEquals("ann@host.example", StoreUtils.getEmail(app));

		StoreUtils.clearStore(app);
		assertNull(StoreUtils.getUsername(app));
		assertNull(StoreUtils.getEmail(app));
	}
}
