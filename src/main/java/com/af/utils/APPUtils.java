/*
 * Static helpers for the app's web and photo handling. They build the user-agent suffix from the
 * version and network state, base64-encode text and create loading dialogs. For photos they read
 * the EXIF rotation, decode at a reduced size, rotate, and write a JPEG to the cache. Network and
 * cache access go through MainApp.mainApp, so these calls need the application to have been
 * created.
 */
package com.af.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.view.ProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class APPUtils {

	/** Appended to the WebView user-agent: app marker, app version and the current network type. */
	public static String getHeaderAger() {
		// The leading space lets the result be appended straight onto an existing user-agent. The
		// network type is read at call time, so the suffix reflects the state when it was built.
		return " BbwApp/android BbwAppVer/" + MainApp.mainApp.getVersionName() + " NetworkType/" + getNetWorkType();
	}

	/** "WIFI", "MOBILE" or "NONE". */
	public static String getNetWorkType() {
		ConnectivityManager cm = (ConnectivityManager) MainApp.mainApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		// Any connected network other than Wi-Fi, for example ethernet, is reported as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}

	public static String baseEncode(String s) {
		// Encodes the UTF-8 bytes; NO_WRAP keeps the result on one line with no inserted line
		// breaks.
		return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	/** A loading dialog, not yet shown. */
	public static ProgressHUD createProgressDialog(Context context, String message, boolean cancelable) {
		return new ProgressHUD(context, message, cancelable);
	}

	/** The rotation the photo's EXIF orientation asks for: 0, 90, 180 or 270. */
	public static int getBitmapDegree(String path) {
		try {
			// A missing tag reads as ORIENTATION_NORMAL, and mirrored orientations also fall
			// through to the default of 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// A file whose EXIF data cannot be read is treated as unrotated.
			return 0;
		}
	}

	/** Decodes the file, sampled down by powers of two while it stays at least width x height. */
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into opts and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int sample = 1;
		// Example: a 4000x3000 file with a 500x500 target goes to sample 2 (2000x1500), then
		// sample 4 (1000x750). It stops there because 3000/8 = 375 is below 500. When the image is
		// already smaller than the target, the sample stays 1.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Rotates about the origin, and createBitmap works out the new bounds, so a 90 or 270
		// degree turn swaps width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Copies in to out, then closes both. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Stops when read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		// Both streams are closed here, so callers must not use them afterwards.
		in.close();
		out.close();
	}

	/** Writes the bitmap as a JPEG into the app's cache dir and returns its path (null if it cannot be written). */
	public static String saveBitmap2file(Bitmap bitmap) {
		// Each call creates a new file in the internal cache directory; nothing here deletes
		// earlier ones.
		File file = new File(MainApp.mainApp.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}
