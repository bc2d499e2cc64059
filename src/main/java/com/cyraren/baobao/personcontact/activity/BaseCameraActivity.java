/*
 * Base activity for screens that need a photo. The popup starts either the camera or the gallery
 * picker, onActivityResult turns either result into a local file, and the subclass receives only
 * its path. The camera's small "data" bitmap is written as JPEG to the internal cache by
 * saveBitmap2file. A gallery pick is copied byte for byte into a new file in the external cache,
 * or the internal cache when there is no external one.
 */
package com.cyraren.baobao.personcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.af.utils.APPUtils;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.view.dialog.BottomSelectPopwindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a photo or picks one from the gallery and hands its local file path to
 * onPhotoPickComplete. Its request codes (1001, 1002) leave 1 to 3 to subclasses.
 */
public abstract class BaseCameraActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1001;
	private static final int REQUEST_GALLERY = 1002;

	/**
	 * Shows the popup of "拍照", "从相册选择" and "取消". The crop flag is not used.
	 */
	public void showCameraPopwindow(View anchor, boolean crop) {
		List<BottomSelectPopwindow.ChoiceItem> items = new ArrayList<BottomSelectPopwindow.ChoiceItem>();
		items.add(new BottomSelectPopwindow.ChoiceItem(0, "拍照"));
		items.add(new BottomSelectPopwindow.ChoiceItem(1, "从相册选择"));
		BottomSelectPopwindow pop = new BottomSelectPopwindow(this, items);
		pop.showCancelBtn(true);
		pop.setOnItemChoosedListener(new BottomSelectPopwindow.OnItemChoosedListener() {
			@Override
			public void onItemChoosed(int index) {
				// Index 0 starts the camera; every other value opens the gallery.
				if (index == 0) {
					// no EXTRA_OUTPUT: the camera hands back its picture as the "data" bitmap
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				} else {
					// ACTION_PICK on the images collection returns a content Uri, which is read
					// later through the content resolver.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, REQUEST_GALLERY);
				}
			}
		});
		pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	private File newImageFile() {
		// getExternalCacheDir can return null when shared storage is unavailable, hence the
		// fallback.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * The camera's picture is saved and a picked gallery image copied into the cache, so the
	 * subclass always gets a file path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result returns here, so onPhotoPickComplete is not called.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA && data != null && data.getParcelableExtra("data") != null) {
			// saveBitmap2file returns null when the write fails, and that null is passed on to the
			// subclass.
			onPhotoPickComplete(APPUtils.saveBitmap2file((Bitmap) data.getParcelableExtra("data")));
		} else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			File file = newImageFile();
			try {
				// copyStream closes both streams once the copy is done.
				APPUtils.copyStream(getContentResolver().openInputStream(data.getData()), new FileOutputStream(file));
				onPhotoPickComplete(file.getAbsolutePath());
			} catch (IOException e) {
				// On any read or write failure the subclass is not called; the user only sees the
				// toast.
				e.printStackTrace();
				showToast("图片读取失败");
			}
		}
	}

	/**
	 * @param imageFile local path of the taken or picked image
	 */
	public abstract void onPhotoPickComplete(String imageFile);
}
