package com.cyraren.baobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {
	@Test
	public void launcherOpensTheConfiguredHomePage() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
		TestSupport.waitForConfig();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.main_webview);
		assertEquals(MainApp.mainApp.getConfigInfo().getHomePage(), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pushUrlIsOpenedInsteadOfHome() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("push_url", "http://m.app.example/push/1.html");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.main_webview);
		assertEquals("http://m.app.example/push/1.html", shadowOf(web).getLastLoadedUrl());
	}
}
