/*
 * Reads an image file fully into memory and returns it as a base64 data URL. The byte array and
 * its encoding are both held at once, so memory use grows with the file size.
 */
package com.af.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtil {

	/** The image file as a data URL: data:image/jpeg;base64,... (png for PNG content), null if unreadable. */
	public static String imageBase64(String imagePath) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			APPUtils.copyStream(new FileInputStream(imagePath), out);
			// Bytes 1 to 3 equal to 'P', 'N', 'G' mark PNG. Everything else, including a file of
			// four bytes or fewer, is labelled jpeg.
			byte[] b = out.toByteArray();
			// by content: a picked photo is copied to a .jpg file whatever its kind
			String type = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "png" : "jpeg";
			return "data:image/" + type + ";base64," + Base64.encodeToString(b, Base64.NO_WRAP);
		} catch (IOException e) {
			return null;
		}
	}
}
