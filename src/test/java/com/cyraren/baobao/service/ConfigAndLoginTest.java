package com.cyraren.baobao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.MainActivity;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndLoginTest extends AppTestBase {
	@Test
	public void appTakesItsConfigFromTheServerAndUploadsThePushToken() {
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitForConfig();
		assertEquals("http://127.0.0.1:" + server.getPort() + "/", MainHandle.getBaotongRestApiHost());
		assertNotNull(MainApp.mainApp.getDevice_token());
		TestSupport.waitFor(() -> PreferencesHelper.getString("user_uuid") != null);
		assertEquals(MainApp.mainApp.getShareInfo().getUser_uuid(), PreferencesHelper.getString("user_uuid"));
	}

	@Test
	public void loginStoresUserIdAndAccessToken() {
		TestSupport.login("agent7");
		assertEquals("agent7", PreferencesHelper.getString("userId"));
		assertTrue(PreferencesHelper.getString("accessToken").length() > 0);
	}

	@Test
	public void failedLoginShowsItsToastAndStoresNothing() {
		TestSupport.waitForConfig();
		new LoginHandler(MainApp.mainApp, "", "").login(null);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertNull(PreferencesHelper.getString("accessToken"));
	}
}
