/*
 * Loads images into ImageViews without an image library. The default image shows first; local
 * files decode at once on the calling thread, and each http(s) request downloads on a new thread
 * and posts back to the main thread. The requested map pairs each view with its latest uri, so
 * only the newest request for a view may set its image.
 */
package com.af.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapHelp {

	/** The last image asked for per view (main thread only), so a late download does not land on a reused row. */
	private static final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	/**
	 * Shows defaultResId, then the image: a local file at once, an http(s) URL when it has been
	 * fetched and decodes. Anything else keeps the default.
	 */
	public static void display(Context context, final ImageView view, final String uri, int defaultResId) {
		view.setImageResource(defaultResId);
		// Recorded even for an empty uri, so a download still running for this view is ignored and
		// the default stays.
		requested.put(view, uri);
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			final Handler main = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = download(uri);
					if (bitmap != null) {
						main.post(new Runnable() {
							@Override
							public void run() {
								// Compares against the view's latest uri; if the same uri was
								// requested twice, either download may set it.
								if (uri.equals(requested.get(view))) {
									view.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
			}).start();
		} else if (new File(uri).isFile()) {
			// Sampled so each side stays at least 500 pixels, which bounds memory for large
			// photos.
			Bitmap bitmap = APPUtils.getBitmapFromFile(new File(uri), 500, 500);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			}
		}
	}

	private static Bitmap download(String uri) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			// Allows 15 seconds to connect and 15 seconds for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			// decodeStream gives null when the body is not a decodable image, and then nothing is
			// posted.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
