package com.af.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtil {

	/** The image file as a data URL: data:image/jpeg;base64,... (png for a .png file), null if unreadable. */
	public static String imageBase64(String imagePath) {
		try {
			FileInputStream in = new FileInputStream(imagePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			String type = imagePath.toLowerCase().endsWith(".png") ? "png" : "jpeg";
			return "data:image/" + type + ";base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			return null;
		}
	}
}
