/*
 * A single Robolectric test: a login with empty credentials is rejected by the server, shows the
 * reply's status text as a toast and leaves no access token in preferences.
 */
package com.cyraren.baobao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {
	@Test
	public void failedLoginShowsItsToastAndStoresNothing() {
		// The login runs only after waitForConfig has returned.
		TestSupport.waitForConfig();
		// Empty user name and password; the login is passed null.
		new LoginHandler(MainApp.mainApp, "", "").login(null);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("400 Bad Request", ShadowToast.getTextOfLatestToast());
		// No access token may be stored after the failure.
		assertNull(PreferencesHelper.getString("accessToken"));
	}
}
