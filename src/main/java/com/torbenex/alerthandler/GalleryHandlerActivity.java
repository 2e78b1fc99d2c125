package com.torbenex.alerthandler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the gallery or the camera depending on the static mIsForGallery, which must be set before
 * launch. It reports a file path through the static mCallback, or "" on cancel, when no camera
 * app is there, or when the image can't be saved.
 */
public class GalleryHandlerActivity extends Activity {
	static final int REQUEST_IMAGE_CAPTURE = 1;
	public final static int REQUEST_PICTURE_FROM_GALLERY = 0x17;
	public final static int REQUEST_PICTURE_FROM_CAMERA = 0x18;

	private static Uri tempUriFromSource = null;
	public static IGalleryUrlCallback mCallback = null;
	public static boolean mIsForGallery = false;

	private File tempFileFromSource = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mIsForGallery) {
			selectImageFromGallery();
		} else {
			takePhotoWithCamera();
		}
	}

	public void selectImageFromGallery() {
		// Both sources write the same image.png, so each result overwrites the previous one.
		tempFileFromSource = new File(getExternalCacheDir().getAbsolutePath()
				+ "/image.png");
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUriFromSource);
		startActivityForResult(intent, REQUEST_PICTURE_FROM_GALLERY);
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// With no camera app nothing is started, so this activity calls back with "" and closes.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureIntent,
					REQUEST_PICTURE_FROM_CAMERA);
		} else {
			if (mCallback != null) {
				mCallback.UrlCallback("");
			}
			finish();
		}
	}

	public void takePhotoWithCamera() {
		tempFileFromSource = new File(getExternalCacheDir().getAbsolutePath()
				+ "/image.png");
		dispatchTakePictureIntent();
	}

	/**
	 * Copies in 1024-byte chunks and closes both streams, including the input. A read or write
	 * error is passed on to the caller.
	 */
	private void copyInputStreamToFile(InputStream in, File file) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICTURE_FROM_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			// No EXTRA_OUTPUT was given, so the camera returns only a small thumbnail in the
			// "data" extra.
			Bitmap imageBitmap = extras == null ? null : (Bitmap) extras.get("data");
			String path = tempFileFromSource.getAbsolutePath();

			try {
				FileOutputStream out = new FileOutputStream(tempFileFromSource);
				try {
					// PNG is lossless, so the quality value 90 has no effect.
					imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				path = "";
			}

			if (mCallback != null) {
				mCallback.UrlCallback(path);
			}
			finish();
		} else if (requestCode == REQUEST_PICTURE_FROM_GALLERY
				&& resultCode == RESULT_OK) {
			InputStream fileInputStream;
			String path = tempFileFromSource.getAbsolutePath();
			try {
				fileInputStream = getContentResolver().openInputStream(
						data.getData());
				copyInputStreamToFile(fileInputStream, tempFileFromSource);
				fileInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				path = "";
			}
			if (mCallback != null) {
				mCallback.UrlCallback(path);
			}
			finish();
		} else if (resultCode != Activity.RESULT_OK) {
			if (mCallback != null) {
				mCallback.UrlCallback("");
			}
			finish();
		}
	}
}
