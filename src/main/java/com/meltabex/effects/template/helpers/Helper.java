/*
 * Stateless static utilities used by the home and save screens. They check for a camera, create a
 * fresh capture file, turn a picked image's URI into a file path, test whether that path is a web
 * address, and write a bitmap into a public gallery folder followed by a media-scan broadcast.
 */
package com.meltabex.effects.template.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers for the camera, the picked image's path and saving into the gallery.
 */
public class Helper {

	public static boolean hasCamera(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * A new, uniquely named .jpg file in the pictures folder, for the camera app to write into.
	 */
	public static File createCameraFile(Context context) throws IOException
	{
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// createTempFile puts random characters between the prefix and suffix and creates the file
		// empty, so calls in the same millisecond still get distinct files.
		return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
	}

	/**
	 * The file path of a picked image: the MediaStore DATA column for a content URI, the path
	 * itself for a file URI, null otherwise.
	 */
	public static String getPath(Context context, Uri uri)
	{
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		String path = null;
		// The projection asks only for DATA, so it is column 0 below; an empty cursor leaves the
		// path null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}

	// True for an http or https address.
	public static boolean checkIfImageIsURL(String path)
	{
		return URLUtil.isNetworkUrl(path);
	}

	/**
	 * Writes the bitmap as a JPEG into a new file in Pictures/folderName and asks the media
	 * scanner to index it, so it shows in the gallery.
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String folderName)
	{
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
		dir.mkdirs();
		// Unlike the camera file, this name has no random part and depends only on the current
		// time.
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(Uri.fromFile(file));
			// The scan is requested only after the stream is closed, so the scanner sees a
			// complete file; on an IOException nothing is broadcast and the void return tells the
			// caller nothing.
			context.sendBroadcast(mediaScanIntent);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
