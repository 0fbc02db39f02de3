package com.quavilin.apps.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileOutputStream;

/**
 * Picture files for the uploads: load, recompress, and turn a picked image's Uri into its path.
 */
public class PictUtil {

	public static Bitmap loadFromFile(String filename) {
		return BitmapFactory.decodeFile(filename);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 70, which is smaller than the camera's file.
	 */
	public static void saveCompressToFile(String filename, Bitmap bmp) {
		try {
			FileOutputStream out = new FileOutputStream(filename);
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
		return getDataColumn(context, contentUri, null, null);
	}

	public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
		return getDataColumn(context, contentUri, null, null);
	}

	/**
	 * A document Uri such as .../document/image:42 is looked up by its id in MediaStore; a file
	 * Uri is already a path.
	 */
	public static String getRealPathFromURI_API19(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { id });
		}
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
