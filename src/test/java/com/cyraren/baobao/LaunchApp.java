package com.cyraren.baobao;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false. Starts the stand-in
 * server and contacts database, launches the app as Android would (MainApp, then MainActivity), lets the app config
 * arrive, prints what the screen shows and saves it to target/screens/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {
	@Test
	public void launch() throws Exception {
		TestSupport.registerContacts();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitForConfig();
		System.out.println("REST host: " + MainApp.mainApp.getConfigInfo().getBaotongConfig().getBaoTongRestApiHost());
		View decor = activity.getWindow().getDecorView();
		print(decor);
		// A window that was never laid out has width 0, and Bitmap.createBitmap rejects a zero
		// size, so the view tree is laid out at a fixed 320x470 px.
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 320, 470);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/launch.png");
		file.getParentFile().mkdirs();
		// try-with-resources closes the file even when compress throws.
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + file.getAbsolutePath());
	}

	/** Prints the URL each web view loaded and every visible text. */
	private static void print(View view) {
		// WebView is a ViewGroup, so it is checked first and its children are not visited. A
		// hidden or empty TextView is neither printed nor descended into.
		if (view instanceof WebView) {
			System.out.println("web view loaded: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
